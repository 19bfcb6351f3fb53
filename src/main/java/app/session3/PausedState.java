/*
 * Openable state that is also a RemoteControlState; RESUMING and PAUSED have equal flags, but
 * without an equals override they compare unequal.
 */
package app.session3;

public final class PausedState extends OpenableState implements RemoteControlState {

    public static final PausedState RESUMING = new PausedState(true, true);
    public static final PausedState PAUSED = new PausedState(true, true);

    public PausedState(boolean active, boolean visible) {
        super(active, visible);
    }
}
