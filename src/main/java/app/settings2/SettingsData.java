/*
 * Immutable record of parsed settings: the expiryMillis value, a version, a config, two ratios and
 * a count, all set once in the constructor.
 */
package app.settings2;

public final class SettingsData {

    public final long expiryMillis;
    public final SettingsVersion version;
    public final SettingsConfig config;
    public final double ratioX;
    public final double ratioY;
    public final int count;

    public SettingsData(long expiryMillis, SettingsVersion version, SettingsConfig config, double ratioX, double ratioY, int count) {
        this.expiryMillis = expiryMillis;
        this.version = version;
        this.config = config;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.count = count;
    }
}
