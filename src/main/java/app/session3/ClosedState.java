package app.session3;

public final class ClosedState extends BaseState {

    /**
     * Equal flags, but no class in the chain overrides equals, so CLOSING and CLOSED never
     * compare equal.
     */
    public static final ClosedState CLOSING = new ClosedState(true, true);
    public static final ClosedState CLOSED = new ClosedState(true, true);

    public ClosedState(boolean active, boolean visible) {
        super(active, visible);
    }
}
