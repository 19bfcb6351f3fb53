package app.animation;

/**
 * The state of one host authentication that RemoteSessionClient and AuthManager share: the auth
 * type that the host chose, the codec of the auth messages for that type, and label, the session
 * key that a successful exchange leaves (handed on with the cipher when the session starts).
 */
public final class AnimationHost {
    public Object payload;
    public Object label;
    public String authType;
    public Object messageCodec;
}
