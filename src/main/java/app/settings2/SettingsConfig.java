package app.settings2;

/**
 * The feature part of the cached crash-report settings (SettingsData.config). Nothing in the app
 * reads any of it.
 */
public final class SettingsConfig {
}
