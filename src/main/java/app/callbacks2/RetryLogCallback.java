/*
 * Callback that either logs at INFO level that a file won't be retried, or, as a listener event,
 * casts its listener to BalanceType. accept calls hint.d(false) first. It then logs the stored
 * throwable with the file's absolute path.
 */
package app.callbacks2;

import io.sentry.k1_2;

import java.io.File;

public final class RetryLogCallback implements util.Listeners.Event,
    io.sentry.util.c_2.a_2
{
    public final int kind;
    public final Object target;
    public final Object error;
    public final Object file;

    /**
     * Fields are kept as Object. accept casts them to q_2, Throwable and File, so a wrong type
     * surfaces only there.
     */
    public RetryLogCallback(final int kind, final Object target,
                        final Object error, final Object file) {
        super();
        this.kind = kind;
        this.target = target;
        this.error = error;
        this.file = file;
    }

    @Override
    public final void accept(final Object t) {
        final io.sentry.q_2 processor = (io.sentry.q_2) this.target;
        final Throwable throwable = (Throwable) this.error;
        final Object[] args = new Object[1];
        final File file = (File) this.file;
        final io.sentry.hints.k_2 hint = (io.sentry.hints.k_2) t;
        processor.getClass();
        hint.d(false);
        final k1_2 level = k1_2.INFO;
        // Fills the format's single %s. A null file throws NullPointerException here, after hint.d
        // has already run.
        args[0] = file.getAbsolutePath();
        processor.g.b(level, throwable, "File '%s' won't retry.", args);
    }

    @Override
    public final void invoke(Object o) {
        final int kind = this.kind;
        final app.callbacks2.BalanceType balanceType = (app.callbacks2.BalanceType) o;
        // Both branches behave the same, so kind has no visible effect here.
        switch(kind) {
            case 0:
                balanceType.getClass();
                return;
            default:
                balanceType.getClass();
                return;
        }
    }
}
