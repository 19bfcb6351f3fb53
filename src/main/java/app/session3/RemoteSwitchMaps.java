/*
 * Lookup table from CustomerActionType ordinals to switch cases: RemoteControl gives 1, Unknown
 * gives 2, and every other ordinal gives 0.
 */
package app.session3;

public abstract class RemoteSwitchMaps {
    public static final int[] $SwitchMap$app$session3$ConnectionType;

    static {
        int[] connectionTypes = new int[CustomerActionType.values().length];
        try {
            connectionTypes[CustomerActionType.RemoteControl.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            connectionTypes[CustomerActionType.Unknown.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$session3$ConnectionType = connectionTypes;
    }
}
