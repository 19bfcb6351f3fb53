package app.request;

/**
 * The codec of the auth messages once the host has chosen an auth type (AuthManager.syncAuthType):
 * keyed by that type, it encodes what is sent and decodes what arrives. No transform of the type's
 * messages is known from the code, so both directions keep the text as it is.
 */
public final class ValueRequest {
    public final int kind;
    public String key;

    public ValueRequest(int kind) {
        this.kind = kind;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String encode(String text) {
        return text;
    }

    public String decode(String text) {
        return text;
    }
}
