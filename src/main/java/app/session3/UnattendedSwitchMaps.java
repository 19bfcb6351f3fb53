/*
 * Ordinal lookup table for switching on SessionType: Unattended maps to 1, and every other
 * constant maps to 0, the default case.
 */
package app.session3;

public abstract class UnattendedSwitchMaps {
    public static final int[] $SwitchMap$app$session3$SessionType;

    static {
        int[] sessionTypes = new int[SessionType.values().length];
        try {
            sessionTypes[SessionType.Unattended.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$session3$SessionType = sessionTypes;
    }
}
