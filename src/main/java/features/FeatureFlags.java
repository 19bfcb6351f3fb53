package features;

/** Switches of the device list: consentRequired makes MainActivity ask for consent before use. */
public final class FeatureFlags {
    private static final FeatureFlags INSTANCE = new FeatureFlags();

    public boolean consentRequired;

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }
}
