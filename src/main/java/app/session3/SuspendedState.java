/*
 * Session state with one shared SUSPENDED instance, active but not visible.
 */
package app.session3;

public final class SuspendedState extends SessionState {

    public static final SuspendedState SUSPENDED = new SuspendedState(2);

    public SuspendedState(int flags) {
        super(flags);
    }
}
