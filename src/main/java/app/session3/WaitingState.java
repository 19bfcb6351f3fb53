/*
 * Session state with one shared WAITING instance, active but not visible.
 */
package app.session3;

public final class WaitingState extends SessionState {

    public static final WaitingState WAITING = new WaitingState(2);

    public WaitingState(int flags) {
        super(flags);
    }
}
