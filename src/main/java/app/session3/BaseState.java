/*
 * Abstract SessionState layer that passes both constructor forms straight to its superclass.
 */
package app.session3;

public abstract class BaseState extends SessionState {
    public BaseState(int flags) {
        super(flags);
    }

    public BaseState(boolean active, boolean visible) {
        super(active, visible);
    }
}
