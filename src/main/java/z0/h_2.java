/*
 * Bundles several unrelated callbacks into one class: the constructor stores a target, an integer
 * tag and an argument, and each interface method casts the target and argument to the types it
 * needs before acting. Only accept and invoke branch on the tag; apply, b, d, k and then ignore
 * it. The caller must therefore build each instance with objects that match the interface it will
 * be called through. The paths cover writing an ANR marker file, loading stored events with their
 * metadata from SQLite, filling a Sentry baggage on a scope, and handling a Remote Config stream
 * connection result.
 */
package z0;

import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException;

import io.sentry.C0_2;
import io.sentry.D0_2;
import io.sentry.I_2;
import io.sentry.O_2;
import io.sentry.android.core.ActivityLifecycleIntegration;
import io.sentry.android.core.AnrV2Integration;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.k1_2;
import io.sentry.o1_2;
import io.sentry.u0_2;
import io.sentry.z0_2;
import r3.p_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Shared callback implementation; the field {@code a} selects which call is made.
 */
public final class h_2 implements s0.j_2.a_2, s3.a_2.a_3, p_2.a_2, Y3.a_2, io.sentry.util.c_2.a_2, D0_2,
        C0_2.a_2 {

    /**
     * accept uses tags 8, 9 and 11, and every other value takes its transport branch; invoke uses
     * tag 0, and all other values only touch the event.
     */
    public final int a;

    /**
     * Cast per method to the receiver that method works on, so a target of the wrong type fails
     * with ClassCastException when that method runs.
     */
    public final Object b;

    public final Object c;

    /**
     * The parameter order (target, tag, argument) differs from the field order a, b, c.
     */
    public h_2(final Object target, final int tag, final Object argument) {
        this.a = tag;
        this.b = target;
        this.c = argument;
    }

    @Override
    public void accept(final Object event) {
        switch (a) {
            case 8:
                io.sentry.q_2.d((io.sentry.q_2) b, (File) c, (io.sentry.hints.k_2) event);
                break;
            case 9:
                u0_2.d((u0_2) b, (File) c, (io.sentry.hints.k_2) event);
                break;
            // Writes the ANR timestamp as its decimal text into last_anr_report, replacing any
            // earlier marker; for example, a timestamp of 12345 leaves the file holding the
            // characters 12345, encoded with io.sentry.cache.a_2.e.
            case 11: {
                io.sentry.cache.a_2 cache = (io.sentry.android.core.cache.a_2) b;
                o1_2 options = (SentryAndroidOptions) c;
                Long timestamp = ((AnrV2Integration.b_2) event).d;
                options.getLogger().g(k1_2.DEBUG, "Writing last reported ANR marker with timestamp %d",
                        timestamp);

                // The cache's own options supply the directory and the error logging, while the
                // debug line above used the options passed in c.
                o1_2 cacheOptions = cache.a;
                final String cacheDirPath = cacheOptions.getCacheDirPath();
                // With no cache directory nothing is written and accept simply returns.
                if (cacheDirPath == null) {
                    cacheOptions
                            .getLogger()
                            .g(k1_2.DEBUG, "Cache dir path is null, the ANR marker will not be written");
                    return;
                }

                File file = new File(cacheDirPath, "last_anr_report");

                // try-with-resources closes the stream on every path, and any Throwable is only
                // logged, so the caller never sees a write failure.
                try (OutputStream outputStream = new FileOutputStream(file)) {
                    outputStream.write(String.valueOf(timestamp).getBytes(io.sentry.cache.a_2.e));
                    outputStream.flush();
                } catch (Throwable e) {
                    cacheOptions
                            .getLogger()
                            .c(k1_2.ERROR, "Error writing the ANR marker to the disk", e);
                }
                break;
            }
            // Reached for any tag other than 8, 9 and 11, including tags meant for invoke.
            default:
                io.sentry.transport.b_2.b_3.a((io.sentry.transport.b_2.b_3) b, (io.sentry.transport.p_2) c,
                        (io.sentry.hints.n_2) event);
                break;
        }
    }

    @Override
    public Object apply(final Object db) {
        // The limit from eventsConfig.c() caps the total; for example, with a limit of 200 and 150
        // events for the context's own priority, only 50 more are requested from the other
        // priorities.
        p_2 store = (p_2) b;
        k3.s_2 context = (k3.s_2) c;

        SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) db;
        r3.e_2 eventsConfig = store.d;
        List<r3.i_2> events = store.A(sqLiteDatabase, context, eventsConfig.c());

        // if there is room, add events from other priorities
        h3.e_2[] priorities = h3.e_2.values();
        // The order of h3.e_2.values() decides which other priorities fill the remaining room
        // first.
        for (h3.e_2 current : priorities) {
            // The context's own priority was already queried above.
            if (current == context.d()) {
                continue;
            }

            int limitLeft = eventsConfig.c() - events.size();
            // Stops as soon as the cap is reached, so later priorities are not queried at all.
            if (limitLeft <= 0) {
                break;
            }

            List<r3.i_2> items = store.A(sqLiteDatabase, context.e(current), limitLeft);
            events.addAll(items);
        }

        // read metadata for all events in a single statement
        final Map<Long, Set<p_2.b_2>> eventsMetadata = new HashMap<>();
        // Joins the numeric ids without quoting; for example, ids 4, 7 and 9 give "event_id IN
        // (4,7,9)".
        StringBuilder idSelection = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            idSelection.append(events.get(i).b());
            if (i < events.size() - 1) {
                idSelection.append(',');
            }
        }
        idSelection.append(')');

        // The metadata rows and eventsMetadata go to p_2.L together, and the loop below reads the
        // map by event id.
        p_2.L(sqLiteDatabase.query("event_metadata", new String[]{"event_id", "name",
                        "value"}, idSelection.toString(), null, null, null, null),
                new E.b_2(10, eventsMetadata));

        // map all results into k3.h_2 (event + metadata)
        ListIterator<r3.i_2> iterator = events.listIterator();
        // Events without metadata keep their entry. The others are replaced in place through
        // iterator.set, so list size and order stay as loaded.
        while (iterator.hasNext()) {
            r3.i_2 current = iterator.next();
            if (!eventsMetadata.containsKey(current.b())) {
                continue;
            }

            // Rebuilds the event from its builder, adding each metadata name and value pair.
            k3.h_2.a_2 builder = current.a().i();
            for (p_2.b_2 metadata : eventsMetadata.get(current.b())) {
                builder.a(metadata.a, metadata.b);
            }

            long eventId = current.b();
            k3.s_2 session = current.c();
            k3.h_2 eventWithMetadata = builder.b();
            // Keeps the original id and context and wraps them around the rebuilt event.
            iterator.set(new r3.b_2(eventId, session, eventWithMetadata));
        }

        return events;
    }

    @Override
    public void b(final z0_2 scope) {
        // Attaches a set of values on the scope about the dynamic sampling context
        o1_2 options = (o1_2) b;
        I_2 hub = (I_2) c;
        io.sentry.d_2 baggage = scope.e;
        // A missing baggage is created and stored on the scope, so later calls reuse that same
        // object.
        if (baggage == null) {
            baggage = new io.sentry.d_2(options.getLogger());
            scope.e = baggage;
        }

        // The flag is cleared once the entries are set, so later calls leave an already filled
        // baggage untouched.
        if (baggage.c) {
            final z0_2 propagationContext = hub.i();
            final io.sentry.protocol.B_2 user = hub.w();
            baggage.d("sentry-trace_id", propagationContext.a.toString());
            baggage.d("sentry-public_key", new io.sentry.n_2(options.getDsn()).b);
            baggage.d("sentry-release", options.getRelease());
            baggage.d("sentry-environment", options.getEnvironment());
            // The user segment is null when the hub has no user, and the transaction, sample rate
            // and sampled entries are always set to null.
            baggage.d("sentry-user_segment", user != null ? io.sentry.d_2.c(user) : null);
            baggage.d("sentry-transaction", null);
            baggage.d("sentry-sample_rate", null);
            baggage.d("sentry-sampled", null);
            baggage.c = false;
        }
    }

    @Override
    public Object d() {
        final q3.h_2 scheduler = (q3.h_2) b;
        final Iterable errors = (Iterable) c;

        // Passes the errors to scheduler.c.p; the null result only satisfies the return type.
        scheduler.c.p(errors);
        return null;
    }

    @Override
    public void k(I_2 hub) {
        ActivityLifecycleIntegration self = (ActivityLifecycleIntegration) b;
        O_2 options = (O_2) c;
        self.getClass();
        // Hands hub.t a q_2 built with tag 11 that carries these options and the same hub.
        hub.t(new q_2(options, 11, hub));
    }

    @Override
    public Object then(final Y3.g_2 task) {
        com.google.firebase.remoteconfig.internal.e_2 client = (com.google.firebase.remoteconfig.internal.e_2) b;
        Y3.g_2 connectionTask = (Y3.g_2) c;
        HttpURLConnection urlConnection = null;
        Integer responseCode = null;
        try {
            // A failed connection task becomes an IOException, so it takes the same cleanup and
            // retry path as a network error.
            if (!connectionTask.n()) {
                throw new IOException(connectionTask.i());
            }

            // client.b stays true while this response is handled and is reset under the same lock
            // in finally.
            synchronized (client) {
                client.b = true;
            }

            urlConnection = (HttpURLConnection) connectionTask.j();
            responseCode = urlConnection.getResponseCode();
            // On 200, client.c is set to 8 and client.o is updated before the stream from
            // j(urlConnection) is started with c().
            if (responseCode == HttpURLConnection.HTTP_OK) {
                synchronized (client) {
                    client.c = 8;
                }
                client.o.d(0, com.google.firebase.remoteconfig.internal.d_2.f);

                client.j(urlConnection)
                        .c();
            }
        } catch (IOException e) {
            // The connection is closed below and then either retried or reported as an error.
        } finally {
            // urlConnection can still be null here when the task failed before a connection was
            // obtained.
            com.google.firebase.remoteconfig.internal.e_2.b(urlConnection);
            synchronized (client) {
                client.b = false;
            }
            // A missing response code counts as retryable. This happens when the task failed or
            // getResponseCode threw, and the other codes are decided by e_2.d.
            boolean isRetryableError =
                    responseCode == null
                            || com.google.firebase.remoteconfig.internal.e_2.d(responseCode.intValue());
            if (isRetryableError) {
                client.n.getClass();
                client.k(new Date(System.currentTimeMillis()));
            }

            // Short-circuiting means responseCode is unboxed only when it is non-null. For
            // example, a 403 that e_2.d does not accept reaches the else branch, which reports an
            // error built from the error stream.
            if (isRetryableError || responseCode.intValue() == HttpURLConnection.HTTP_OK) {
                client.h();
            } else {
                String responseMessage = String.format(
                        "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                        responseCode);
                if (responseCode.intValue() == HttpURLConnection.HTTP_FORBIDDEN) {
                    responseMessage = com.google.firebase.remoteconfig.internal.e_2.f(urlConnection.getErrorStream());
                }
                client.g(new FirebaseRemoteConfigServerException(responseCode.intValue(), responseMessage,
                        FirebaseRemoteConfigException.Code.CONFIG_UPDATE_STREAM_ERROR));
            }
        }
        // Returns Y3.j_2.e(null) whatever the outcome, because errors are reported through
        // client.g and not through the returned task.
        return Y3.j_2.e(null);
    }

    @Override
    public void invoke(final Object event) {
        // Only tag 0 acts, calling b on the event with c. The other tags just call getClass, which
        // fails only when the event is null.
        switch (a) {
            case 0:
                ((b_2) event).b((y0.e_2) c);
                return;

            case 1:
                ((b_2) event).getClass();
                return;

            case 2:
                ((b_2) event).getClass();
                return;

            case 3:
                ((b_2) event).getClass();
                return;

            default:
                ((b_2) event).getClass();
                return;
        }
    }
}
