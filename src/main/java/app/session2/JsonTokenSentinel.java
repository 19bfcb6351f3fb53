package app.session2;

/** The media session has connected. */
public final class JsonTokenSentinel extends SessionEvent {
    // shared singleton instance
    public static final JsonTokenSentinel INSTANCE = new JsonTokenSentinel();
}
