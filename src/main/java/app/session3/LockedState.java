/*
 * Session state with one shared LOCKED instance, neither active nor visible.
 */
package app.session3;

public final class LockedState extends SessionState {

    public static final LockedState LOCKED = new LockedState(3);

    public LockedState(int flags) {
        super(flags);
    }
}
