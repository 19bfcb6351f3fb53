/*
 * Builds one shared style object at class load from a SettingsContentLambda.
 */
package app.settings;

public abstract class ThemeHolder {
    public static final t0.e_2 style;

    static {
        SettingsContentLambda content = new SettingsContentLambda(0, (byte) 0);
        style = new t0.e_2(-219144393, content, false);
    }
}
