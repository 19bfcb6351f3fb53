package app.callbacks;

/**
 * A small holder handed to a background task: who to report to (owner) and what goes with it
 * (payload), with a flag.
 */
public final class AnimationHost {
    public final boolean flag;
    public final Object owner;
    public final Object payload;

    public AnimationHost(boolean flag, Object owner, Object payload) {
        this.flag = flag;
        this.owner = owner;
        this.payload = payload;
    }
}
