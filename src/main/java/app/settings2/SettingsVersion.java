/*
 * Immutable holder for one int version value used by SettingsData.
 */
package app.settings2;

public final class SettingsVersion {

    public final int value;

    public SettingsVersion(int value) {
        this.value = value;
    }
}
