package app.session3;

public final class PausedState extends OpenableState {

    /**
     * Equal flags, but nothing in the chain overrides equals, so these two instances never compare
     * equal.
     */
    public static final PausedState INSTANCE = new PausedState(true, true);
    public static final PausedState ALTERNATE = new PausedState(true, true);

    public PausedState(boolean active, boolean visible) {
        super(active, visible);
    }
}
