/*
 * Deletes a session's files on disk while the session store's lock is held through runLocked. It
 * looks up the session, accepts it only in status 4, 5 or 6, and removes the file at its session
 * path. For status 5 or 6 it also removes the file at its staging path. The session's entry in the
 * store is left in place.
 */
package app.extractor;

public final class SessionDeleteTask implements SessionTask {
    public final int sessionId;
    public final SessionStore sessionStore;

    public SessionDeleteTask(SessionStore sessionStore, int sessionId) {
        this.sessionStore = sessionStore;
        this.sessionId = sessionId;
    }

    @Override // O4.SessionTask
    public final Object run() {
        SessionStore sessionStore = this.sessionStore;
        int sessionId = this.sessionId;
        // Throws SessionException for an unknown id, before any status check.
        SessionEntry session = sessionStore.getSession(sessionId);
        SocketRepositoryImpl state = session.state;
        int status = state.status;
        // Only sessions in a terminal state may be deleted.
        if (status == 5 || status == 6 || status == 4) {
            ServiceHolder storage = sessionStore.storage;
            String packName = state.packName;
            int versionCode = session.appVersionCode;
            long totalBytes = state.totalBytes;
            // Missing files are skipped, so deleting the same session twice does not fail.
            if (storage.getSessionPath(packName, versionCode, totalBytes).exists()) {
                ServiceHolder.deleteFile(storage.getSessionPath(packName, versionCode, totalBytes));
            }
            int currentStatus = state.status;
            // Status 4 keeps its staging file; only statuses 5 and 6 clear it too.
            if (currentStatus == 5 || currentStatus == 6) {
                ServiceHolder stagingStorage = sessionStore.storage;
                String stagingPackName = state.packName;
                int stagingVersionCode = session.appVersionCode;
                long stagingTotalBytes = state.totalBytes;
                if (stagingStorage.getStagingPath(stagingPackName, stagingVersionCode, stagingTotalBytes).exists()) {
                    ServiceHolder.deleteFile(stagingStorage.getStagingPath(stagingPackName, stagingVersionCode, stagingTotalBytes));
                }
            }
            return null;
        }
        throw new SessionException(String.format("Could not safely delete session %d because it is not in a terminal state.", Integer.valueOf(sessionId)), sessionId);
    }
}
