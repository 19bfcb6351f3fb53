/*
 * Session state with one shared TIMEOUT instance, neither active nor visible.
 */
package app.session3;

public final class TimeoutState extends SessionState {

    public static final TimeoutState TIMEOUT = new TimeoutState(3);

    public TimeoutState(int flags) {
        super(flags);
    }
}
