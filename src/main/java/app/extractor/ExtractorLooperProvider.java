/*
 * Builds a new ExtractorLooper on each get() from nine injected providers. Every provider except
 * fileStoreFactory is resolved eagerly at that moment, while fileStoreFactory is wrapped by
 * Providers.lazy and passed on as the looper's executor. The values are cast and handed to the
 * constructor strictly by position, so each provider's result must have the type the looper
 * expects in that slot.
 */
package app.extractor;

import R4.Lazy;
import R4.Provider;
import R4.Providers;

public final class ExtractorLooperProvider implements Provider {
    public final Provider fileStoreFactory;
    public final Provider notifierProvider;
    public final Provider packLocatorProvider;
    public final Provider progressReporterProvider;
    public final Provider sessionCleanerProvider;
    public final Provider sessionDeleterProvider;
    public final Provider sessionFailerProvider;
    public final Provider sessionStoreProvider;
    public final Provider stoppedProvider;

    /**
     * fileStoreFactory is typed as SessionStateProvider here but stored as a plain Provider.
     */
    public ExtractorLooperProvider(Provider sessionStoreProvider, SessionStateProvider fileStoreFactory, Provider notifierProvider, Provider sessionCleanerProvider, Provider packLocatorProvider, Provider sessionDeleterProvider, Provider sessionFailerProvider, Provider progressReporterProvider, Provider stoppedProvider) {
        this.sessionStoreProvider = sessionStoreProvider;
        this.fileStoreFactory = fileStoreFactory;
        this.notifierProvider = notifierProvider;
        this.sessionCleanerProvider = sessionCleanerProvider;
        this.packLocatorProvider = packLocatorProvider;
        this.sessionDeleterProvider = sessionDeleterProvider;
        this.sessionFailerProvider = sessionFailerProvider;
        this.progressReporterProvider = progressReporterProvider;
        this.stoppedProvider = stoppedProvider;
    }

    @Override // R4.Provider
    public final Object get() {
        Object sessionStore = this.sessionStoreProvider.get();
        Lazy executor = Providers.lazy(this.fileStoreFactory);
        Object notifier = this.notifierProvider.get();
        // A result of the wrong type fails with ClassCastException at the casts below, when get()
        // is called, not when this provider is built.
        Object fileStore = this.sessionCleanerProvider.get();
        Object packStateWrapper = this.packLocatorProvider.get();
        Object packLocator = this.sessionDeleterProvider.get();
        Object sessionDeleter = this.sessionFailerProvider.get();
        Object sessionFailer = this.progressReporterProvider.get();
        Object progressReporter = this.stoppedProvider.get();
        return new ExtractorLooper((SessionStore) sessionStore, executor, (Notifier) notifier, (FileStore) fileStore, (PackStateWrapper) packStateWrapper, (PackLocator) packLocator, (SessionDeleter) sessionDeleter, (SessionFailer) sessionFailer, (ProgressReporter) progressReporter);
    }
}
