package app.extractor;

/**
 * Sets a session's status to 5 when run.
 */
public final class SessionFailTask implements SessionTask {
    public final int sessionId;
    public final Object sessionStore;

    /**
     * The store is typed as String here but cast to SessionStore in run, so a real String fails
     * there.
     */
    public SessionFailTask(int sessionId, String sessionStore) {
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
