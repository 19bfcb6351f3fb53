package app.session2;

public final class JsonTokenSentinel extends SentinelBase {
    // shared singleton instance
    public static final JsonTokenSentinel INSTANCE = new JsonTokenSentinel();
}
