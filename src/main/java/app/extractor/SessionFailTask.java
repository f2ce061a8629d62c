/*
 * Marks a session failed by setting its status to 5, and is meant to run through
 * SessionStore.runLocked. An unknown id throws SessionException from getSession.
 */
package app.extractor;

public final class SessionFailTask implements SessionTask {
    public final int sessionId;
    public final Object sessionStore;

    public SessionFailTask(int sessionId, SessionStore sessionStore) {
        this.sessionId = sessionId;
        this.sessionStore = sessionStore;
    }

    @Override // O4.SessionTask
    public final Object run() {
        SessionEntry session = ((SessionStore) this.sessionStore).getSession(this.sessionId);
        SocketRepositoryImpl state = session.state;
        state.status = 5;
        return null;
    }
}
