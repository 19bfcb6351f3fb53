/*
 * Openable state with STOPPING and STOPPED instances; their flags are equal, but without an equals
 * override they never compare equal.
 */
package app.session3;

public final class StoppedState extends OpenableState {

    public static final StoppedState STOPPING = new StoppedState(true, true);
    public static final StoppedState STOPPED = new StoppedState(true, true);

    public StoppedState(boolean active, boolean visible) {
        super(active, visible);
    }
}
