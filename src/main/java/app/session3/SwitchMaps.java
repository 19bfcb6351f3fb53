/*
 * Builds two ordinal lookup tables for switch statements: SessionType Unattended maps to 1, and
 * AppletType iOS, Android and WebApp map to 1, 2 and 3.
 */
package app.session3;

import com.rallaro.polaris.session.protocol.AppletType;

public abstract class SwitchMaps {
    public static final int[] $SwitchMap$app$session3$SessionType;
    public static final int[] $SwitchMap$com$rallaro$polaris$session$protocol$AppletType;

    static {
        // Each array is sized by values() so every ordinal has a slot; unlisted constants stay 0,
        // which falls to the default case.
        int[] sessionTypes = new int[SessionType.values().length];
        try {
            sessionTypes[SessionType.Unattended.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$session3$SessionType = sessionTypes;
        int[] appletTypes = new int[AppletType.values().length];
        try {
            appletTypes[AppletType.iOS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            appletTypes[AppletType.Android.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            appletTypes[AppletType.WebApp.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$rallaro$polaris$session$protocol$AppletType = appletTypes;
    }
}
