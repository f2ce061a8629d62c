/*
 * One object serves eight callback interfaces, and each method reads target and arg as different
 * types. Only handleRecords and invoke look at kind. The methods cover recording a network-error
 * envelope, checking whether any event rows exist for a context, and forwarding a login result.
 * Others fetch pending events or record dropped events, notify a profile listener, wrap a gesture
 * message, and hand a fetch task with headers to the remote config handler.
 */
package app.callbacks2;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.facebook.appevents.internal.FileDownloadTask;
import com.facebook.appevents.ml.Model;
import com.facebook.appevents.ml.ModelManager;
import com.facebook.internal.PlatformServiceClient;
import com.facebook.login.GetTokenLoginMethodHandler;
import com.facebook.login.LoginClient;

import io.sentry.D0_2;
import io.sentry.O_2;
import io.sentry.S0_2;

import java.io.File;
import java.util.Map;
import java.util.Set;

import common.ProfileRepositoryImpl;

public final class TaskCallback implements
    util.Listeners.Event,
    FileDownloadTask.Callback,
    PlatformServiceClient.CompletedListener,
    synchronization.Guard.CriticalSection,
    persistence.SqlEventStore.DatabaseFunction,
    tasks.TaskContinuation,
    io.sentry.util.c_2.a_2,
    D0_2
{
    /**
     * Used only by handleRecords (7 or other) and invoke (3 or other).
     */
    public final int kind;
    public final Object target;
    public final Object arg;

    /**
     * Same argument order as MultiCallback: target, kind, arg.
     */
    public TaskCallback(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void accept(Object t) {
        io.sentry.transport.b_2.b_3 sender;
        S0_2 envelope;
        sender = (io.sentry.transport.b_2.b_3) this.target;
        envelope = (S0_2) this.arg;
        // The value passed in is ignored. Only the envelope stored in arg is recorded, under
        // NETWORK_ERROR.
        sender.this$0.c.getClientReportRecorder().b(
            io.sentry.clientreport.e_2.NETWORK_ERROR,
            envelope
        );
    }

    @Override
    public final Object apply(final Object obj) {
        final persistence.SqlEventStore store = (persistence.SqlEventStore) this.target;
        final events.EventContext context = (events.EventContext) this.arg;
        final SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) obj;
        final encoding.PayloadEncoding defaultEncoding = persistence.SqlEventStore.defaultEncoding;
        store.getClass();
        // An unknown context yields FALSE without touching the events table. The context lookup
        // uses the database passed in, while the LIMIT 1 query below runs on store.getDatabase().
        final Long contextId = persistence.SqlEventStore.findContextId(sqLiteDatabase, context);
        return contextId == null ? Boolean.FALSE
                : (Boolean) persistence.SqlEventStore.readCursor(store.getDatabase()
                .rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[] { contextId.toString() }),
                new common.IndexedFunction(12));
    }
    @Override
    public final void completed(final Bundle bundle) {
        final GetTokenLoginMethodHandler getTokenLoginMethodHandler = (GetTokenLoginMethodHandler) target;
        final LoginClient.Request request = (LoginClient.Request) arg;
        // Forwards the handler, the request from arg and the returned bundle to the static a.
        GetTokenLoginMethodHandler.a(getTokenLoginMethodHandler, request, bundle);
    }

    @Override
    public final Object handleRecords() {
        final int kind = this.kind;
        final Object arg = this.arg;
        final scheduling.UploadScheduler scheduler = (scheduling.UploadScheduler) this.target;
        // Kind 7 returns the store's pending events for the context. Any other kind reads arg as a
        // map of String keys to Integer counts, records each entry as a dropped event, and returns
        // null.
        switch(kind) {
            case 7:
                final events.EventContext context = (events.EventContext) arg;
                return scheduler.eventStore.pendingEventsFor(context);
            default:
                final Map map = (Map) arg;
                scheduler.getClass();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // A null or non-Integer value throws here, and entries already recorded stay
                    // recorded.
                    scheduler.droppedEventRecorder.record(((Integer) entry.getValue()).intValue(),
                            metrics.DroppedEvent.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    @Override
    public final void invoke(Object obj) {
        final int n = this.kind;
        final app.callbacks2.BalanceType balanceType;
        ProfileRepositoryImpl profileRepositoryImpl;
        // Only kind 3 does more than a null check. It passes the profile repository in arg to the
        // listener's onUpdate.
        switch(n) {
            case 0:
                balanceType = (app.callbacks2.BalanceType) obj;
                balanceType.getClass();
                return;
            case 1:
                balanceType = (app.callbacks2.BalanceType) obj;
                balanceType.getClass();
                return;
            case 2:
                balanceType = (app.callbacks2.BalanceType) obj;
                balanceType.getClass();
                return;
            case 3:
                profileRepositoryImpl = (ProfileRepositoryImpl) this.arg;
                balanceType = (app.callbacks2.BalanceType) obj;
                balanceType.onUpdate(profileRepositoryImpl);
                int value = profileRepositoryImpl.value;
                return;
            default:
                balanceType = (app.callbacks2.BalanceType) obj;
                balanceType.getClass();
                return;
        }
    }

    @Override
    public final void k(io.sentry.I_2 sentryId) {
        final io.sentry.android.core.internal.gestures.c_2 gestureListener = (io.sentry.android.core.internal.gestures.c_2) this.target;
        final O_2 message = (O_2) this.arg;
        gestureListener.getClass();
        // The new ContainerState captures the gesture listener, the id and the stored message
        // together before being handed to t.
        sentryId.t(new ContainerState(gestureListener, sentryId, message));
    }

    @Override
    public final void onComplete(final File file) {
        final ModelManager.TaskHandler.Companion companion = (ModelManager.TaskHandler.Companion) null;
        final ModelManager.TaskHandler taskHandler = (ModelManager.TaskHandler) this.target;
        final Model model = (Model) this.arg;
        companion.b(taskHandler, model, file);
    }

    @Override
    public final Object then(final tasks.TaskResult task) {
        final com.google.firebase.remoteconfig.internal.c_2 handler = (com.google.firebase.remoteconfig.internal.c_2) this.target;
        final Map headers = (Map) this.arg;
        int[] codes = com.google.firebase.remoteconfig.internal.c_2.k;
        // The first argument is always 0. The headers come from arg, and the result of handler.c
        // is returned unchanged.
        return handler.c(0L, task, headers);
    }
}
