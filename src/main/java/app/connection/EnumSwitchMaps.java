package app.connection;

import app.session.ConnectionType;
import app.session.PlatformType;

/**
 * Maps enum ordinals to switch case numbers. 0 means unmapped, so a switch on it falls to its
 * default branch.
 */
public abstract class EnumSwitchMaps {
    public static final int[] connectionTypeSwitch;
    public static final int[] platformTypeSwitch;

    static {
        int[] connectionMap = new int[ConnectionType.values().length];
        // Each lookup is guarded separately, so a constant missing from one enum leaves the other
        // map intact.
        try {
            connectionMap[ConnectionType.RemoteControl.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // enum constant absent at runtime; leave it unmapped
        }
        connectionTypeSwitch = connectionMap;
        int[] platformMap = new int[PlatformType.values().length];
        try {
            platformMap[PlatformType.Desktop.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // enum constant absent at runtime; leave it unmapped
        }
        platformTypeSwitch = platformMap;
    }
}
