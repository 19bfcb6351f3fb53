package app.session3;

public final class ClosedState extends BaseState {

    /**
     * Equal flags, but no class in the chain overrides equals, so INSTANCE and ALTERNATE never
     * compare equal.
     */
    public static final ClosedState INSTANCE = new ClosedState(true, true);
    public static final ClosedState ALTERNATE = new ClosedState(true, true);

    public ClosedState(boolean active, boolean visible) {
        super(active, visible);
    }
}
