package tasks;

/**
 * Where a HostListTask hands its result: kind 2 to the wake-on-LAN ServiceLocator polling for a
 * host, any other kind to the host-list holder and the My Computers screens.
 */
public class TaskCallback {
    public final Object target;
    public final int kind;

    public TaskCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
