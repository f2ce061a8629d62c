/*
 * One object serves several callback interfaces, and each interface method reads target and arg as
 * different types. a() fires a callback when the event it gets is the identical stored object. h()
 * tries three readers in turn. computeCandidates finds the smallest format that fills a viewport
 * and marks each format in the group against that limit. then() records a fetch outcome as a
 * status code, and accept forwards its hint, with target and arg, to a static method.
 */
package app.callbacks2;

import android.graphics.Point;

import androidx.appcompat.widget.SearchView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;

import io.sentry.C0_2;
import io.sentry.I_2;
import io.sentry.O_2;
import io.sentry.W_2;
import io.sentry.X_2;
import io.sentry.s1_2;
import io.sentry.u0_2;

import java.io.File;
import java.util.Date;

public final class MultiCallback implements
    util.Listeners.Event,
    trackselection.TrackChooser.Candidate.Factory,
    tasks.TaskContinuation,
    io.sentry.util.c_2.a_2,
    W_2.b_2,
    C0_2.c_2,
    SearchView.l_2
{
    /**
     * Selects the branch in a() and invoke(). accept, h, computeCandidates and then ignore it.
     */
    public final int kind;
    /**
     * Meaning depends on the method called: viewport settings for computeCandidates, the fetch
     * handler for then, the expected event for a().
     */
    public final Object target;
    public final Object arg;

    /**
     * Argument order is target, kind, arg.
     */
    public MultiCallback(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void a(O_2 event) {
        int kind = this.kind;
        Object target = this.target;
        Object arg = this.arg;
        // Both branches call callback.c() only when event is the very same object as target
        // (reference comparison, not equals). Any other event is ignored.
        switch(kind) {
            case 10:
                final s1_2 expected = (s1_2) target;
                final I_2 callback = (I_2) arg;
                // Throws NullPointerException when target is null, before any comparison.
                expected.getClass();
                if (event == expected) {
                    callback.c();
                    return;
                }
                return;
            default:
                final O_2 expectedEvent = (O_2) target;
                final I_2 eventCallback = (I_2) arg;
                if (event == expectedEvent) {
                    eventCallback.c();
                    return;
                }
                return;
        }
    }
    @Override
    public final void accept(Object t) {
        // t must be an io.sentry.hints.k_2 and arg a File, or the casts throw ClassCastException.
        u0_2.d(
            (u0_2) this.target,
            (File) this.arg,
            (io.sentry.hints.k_2) t
        );
    }

    @Override
    public final Object h() {
        final W_2 source = (W_2) this.target;
        final X_2 reader = (X_2) this.arg;
        // Throws NullPointerException if target is null, before any reader is tried.
        source.getClass();
        Number n;
        // Falls back through the readers until one of them succeeds
        try {
            n = reader.l0();
        } catch (final Exception unused) {
            try {
                n = reader.g0();
            } catch (final Exception unused2) {
                // An exception from s0 is not caught and leaves h.
                n = reader.s0();
            }
        }
        return n;
    }

    @Override
    public final void invoke(Object obj) {
        int kind = this.kind;
        final app.callbacks2.BalanceType balanceType = (app.callbacks2.BalanceType) obj;
        // Every kind, including unlisted ones, does the same cast and null check.
        switch(kind) {
            case 0:
                balanceType.getClass();
                return;
            case 1:
                balanceType.getClass();
                return;
            case 2:
                balanceType.getClass();
                return;
            case 3:
                balanceType.getClass();
                return;
            default:
                balanceType.getClass();
                return;
        }
    }
    @Override
    public final com.google.common.collect.m_2 computeCandidates(final int rendererIndex, final common.FormatGroup group, final int[] supports) {
        final trackselection.TrackChooser.Settings settings = (trackselection.TrackChooser.Settings) this.target;
        final int[] rendererSupports = (int[]) this.arg;
        ordering.Order<Integer> formatOrder = trackselection.TrackChooser.formatOrder;
        // rendererIndex must be a valid index into rendererSupports, and supports needs one entry
        // per format in the group.
        final int rendererSupport = rendererSupports[rendererIndex];
        final int viewportWidth = settings.viewportWidth;
        int viewportHeight;
        int maxPixelCount;
        // Smallest pixel count among formats that still fill at least 98% of the viewport
        if (viewportWidth != Integer.MAX_VALUE && (viewportHeight = settings.viewportHeight) != Integer.MAX_VALUE) {
            maxPixelCount = Integer.MAX_VALUE;
            for (int index = 0; index < group.length; index++) {
                final common.StreamFormat format = group.formats[index];
                int width = format.width;
                if (width > 0) {
                    int height = format.height;
                    if (height > 0) {
                        int maxHeight;
                        int maxWidth;
                        // If orientation may change and the format's shape differs from the
                        // viewport's, the sides are swapped. A 1080x1920 viewport with a 1920x1080
                        // format gives maxWidth 1920 and maxHeight 1080.
                        if (settings.viewportOrientationMayChange && (width > height) != (viewportWidth > viewportHeight)) {
                            maxHeight = viewportWidth;
                            maxWidth = viewportHeight;
                        }
                        else {
                            maxWidth = viewportWidth;
                            maxHeight = viewportHeight;
                        }
                        // Fits the format's aspect ratio into maxWidth x maxHeight by
                        // cross-multiplying integers. For 1280x720 in 1920x1080, both products are
                        // 1382400, so point becomes (1920, 1382400/1280 = 1080).
                        int scaledWidth = width * maxHeight;
                        int scaledHeight = height * maxWidth;
                        Point point;
                        if (scaledWidth >= scaledHeight) {
                            point = new Point(maxWidth, util.Numbers.divide(scaledHeight, width));
                        }
                        else {
                            point = new Point(util.Numbers.divide(scaledWidth, height), maxHeight);
                        }
                        int formatWidth = format.width;
                        int pixelCount = formatWidth * height;
                        // Both sides must reach 98% of the fitted size, truncated to int: for
                        // (1920, 1080) that is width 1881 and height 1058. Among qualifying
                        // formats the smallest pixel count wins. If none qualify, maxPixelCount
                        // stays MAX_VALUE.
                        if (formatWidth >= (int)(point.x * 0.98F) && height >= (int)(point.y * 0.98F) && pixelCount < maxPixelCount) {
                            maxPixelCount = pixelCount;
                        }
                    }
                }
            }
        }
        else {
            // Without both viewport sides set there is no limit.
            maxPixelCount = Integer.MAX_VALUE;
        }
        com.google.common.collect.e_2.b_2 empty = com.google.common.collect.e_2.b;
        com.google.common.collect.e_2.a_2 builder = new com.google.common.collect.e_2.a_2<>();
        for (int index = 0; index < group.length; ++index) {
            final int pixelCount = group.formats[index].getPixelCount();
            // With no limit every format counts as within it, even one with unknown pixel count.
            // With a limit, a format reporting -1 is outside it.
            boolean withinLimit = maxPixelCount == Integer.MAX_VALUE || pixelCount != -1 && pixelCount <= maxPixelCount;
            // One candidate per format, in group order, whether or not it is within the limit.
            builder.c(new trackselection.TrackChooser.VideoCandidate(rendererIndex, group, index, settings, supports[index], rendererSupport, withinLimit));
        }
        return builder.i();
    }

    @Override
    public final Object then(final tasks.TaskResult task) {
        final com.google.firebase.remoteconfig.internal.c_2 handler = (com.google.firebase.remoteconfig.internal.c_2) this.target;
        final Date date = (Date) this.arg;
        final int[] codes = com.google.firebase.remoteconfig.internal.c_2.k;
        handler.getClass();
        // Success stores status -1 with the fetch time. A throttled fetch stores 2 and any other
        // exception stores 1. A failed task with no exception writes nothing.
        if (task.isSuccessful()) {
            final com.google.firebase.remoteconfig.internal.d_2 metadata = handler.h;
            // Each status write is made while holding metadata.b, so writes from concurrent
            // continuations do not interleave.
            synchronized (metadata.b) {
                metadata.a.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.getTime()).apply();
            }
        }
        else {
            final Exception exception = task.getException();
            if (exception != null) {
                if (exception instanceof FirebaseRemoteConfigFetchThrottledException) {
                    final com.google.firebase.remoteconfig.internal.d_2 metadata = handler.h;
                    synchronized (metadata.b) {
                        metadata.a.edit().putInt("last_fetch_status", 2).apply();
                    }
                }
                else {
                    final com.google.firebase.remoteconfig.internal.d_2 metadata = handler.h;
                    synchronized (metadata.b) {
                        metadata.a.edit().putInt("last_fetch_status", 1).apply();
                    }
                }
            }
        }
        // The task is returned as is, so later continuations see its original result or failure.
        return task;
    }
}
