/*
 * Holds the collaborators of the extraction loop and a stopped flag, and marks sessions failed.
 * failSession sets a session's status to 5 under the store's lock, then deletes its files through
 * a SessionDeleteTask, which accepts status 5 as terminal.
 */
package app.extractor;

import R4.Lazy;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class ExtractorLooper {
    public final SessionStore sessionStore;
    public final Lazy executor;
    public final Notifier notifier;
    public final FileStore fileStore;
    public final PackStateWrapper sessionCleaner;
    public final PackLocator packLocator;
    public final SessionDeleter sessionDeleter;
    public final SessionFailer sessionFailer;
    public final ProgressReporter progressReporter;
    public final AtomicBoolean stopped;
    public static final k2.Logger LOG = new k2.Logger("ExtractorLooper");

    public ExtractorLooper(SessionStore sessionStore, Lazy executor, Notifier notifier, FileStore fileStore, PackStateWrapper packStateWrapper, PackLocator packLocator, SessionDeleter sessionDeleter, SessionFailer sessionFailer, ProgressReporter progressReporter) {
        this.sessionStore = sessionStore;
        this.executor = executor;
        this.notifier = notifier;
        this.fileStore = fileStore;
        this.sessionCleaner = packStateWrapper;
        this.packLocator = packLocator;
        this.sessionDeleter = sessionDeleter;
        this.sessionFailer = sessionFailer;
        this.progressReporter = progressReporter;
        // Starts false; nothing in this class sets it.
        this.stopped = new AtomicBoolean(false);
    }

    /**
     * The status must be set before the delete task runs, because SessionDeleteTask throws for a
     * session that is not in status 4, 5 or 6.
     */
    public final void failSession(int sessionId, Exception e) {
        SessionStore sessionStore = this.sessionStore;
        try {
            ReentrantLock lock = sessionStore.lock;
            try {
                lock.lock();
                SessionEntry session = sessionStore.getSession(sessionId);
                SocketRepositoryImpl state = session.state;
                state.status = 5;
            } finally {
                lock.unlock();
            }
            sessionStore.runLocked(new SessionDeleteTask(sessionStore, sessionId));
        } catch (SessionException handlingError) {
            LOG.e("Error during error handling: %s", e.getMessage());
        }
    }
}
