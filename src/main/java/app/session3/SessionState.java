/*
 * Root of the session states, holding two immutable flags, active and visible, that are set either
 * directly or from a bit mask.
 */
package app.session3;

public abstract class SessionState {
    public final boolean active;
    public final boolean visible;

    // Bit 1 clears "active", bit 2 clears "visible".
    public SessionState(int flags) {
        this((flags & 1) == 0, (flags & 2) == 0);
    }

    public SessionState(boolean active, boolean visible) {
        this.active = active;
        this.visible = visible;
    }
}
