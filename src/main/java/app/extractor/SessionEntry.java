/*
 * Immutable record binding a session id and app version code to its mutable state object, whose
 * status other tasks change.
 */
package app.extractor;

public final class SessionEntry {
    public final int appVersionCode;
    public final int sessionId;
    public final SocketRepositoryImpl state;

    public SessionEntry(int sessionId, int appVersionCode, SocketRepositoryImpl state) {
        this.sessionId = sessionId;
        this.appVersionCode = appVersionCode;
        this.state = state;
    }
}
