/*
 * Abstract BaseState that OpenState, PausedState and StoppedState extend; it adds no behaviour.
 */
package app.session3;

public abstract class OpenableState extends BaseState {
    public OpenableState(boolean active, boolean visible) {
        super(active, visible);
    }
}
