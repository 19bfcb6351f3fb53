package session;

/**
 * The handler the Application gives CommonUtils (its sessionManager) for the older app's sign-in
 * session. Nothing in the app calls it yet; kind tells the instances apart.
 */
public final class LogoutHandler {
    public final int kind;

    public LogoutHandler(int kind) {
        this.kind = kind;
    }
}
