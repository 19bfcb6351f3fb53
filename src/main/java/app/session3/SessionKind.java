package app.session3;

public final class SessionKind extends SessionEvent {

    /**
     * Two separate shared instances; this class adds no fields of its own.
     */
    public static final SessionKind INSTANCE = new SessionKind();
    public static final SessionKind ALTERNATE = new SessionKind();
}
