/*
 * Keeps sessions by id together with a ReentrantLock, the storage holder, the pack status map and
 * two lazy executors. Work on a session runs as a SessionTask inside runLocked, which holds the
 * lock for the whole task. getSession takes no lock itself, so callers such as
 * ExtractorLooper.failSession lock around it.
 */
package app.extractor;

import R4.Lazy;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class SessionStore {
    public static final k2.Logger LOG = new k2.Logger("ExtractorSessionStoreView");
    public final Lazy cleanupExecutor;
    public final Lazy ioExecutor;
    public final PackStatusMap packStatus;
    public final ReentrantLock lock;
    public final ServiceHolder storage;
    public final HashMap sessions = new HashMap();

    public SessionStore(ServiceHolder serviceHolder, Lazy ioExecutor, PackStatusMap packStatusMap, Lazy cleanupExecutor) {
        this.storage = serviceHolder;
        this.ioExecutor = ioExecutor;
        this.packStatus = packStatusMap;
        this.cleanupExecutor = cleanupExecutor;
        this.lock = new ReentrantLock();
    }

    /**
     * The caller must hold the lock, or ReentrantLock throws IllegalMonitorStateException.
     */
    public final void unlock() {
        this.lock.unlock();
    }

    public final SessionEntry getSession(int sessionId) {
        SessionEntry sessionEntry = (SessionEntry) this.sessions.get(Integer.valueOf(sessionId));
        if (sessionEntry != null) {
            return sessionEntry;
        }
        throw new SessionException(String.format("Could not find session %d while trying to get it", Integer.valueOf(sessionId)), sessionId);
    }

    public final Object runLocked(SessionTask sessionTask) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            return sessionTask.run();
        } finally {
            reentrantLock.unlock();
        }
    }
}
