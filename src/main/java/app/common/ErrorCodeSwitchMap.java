/*
 * Maps broker error codes to small case numbers: CONNECTION_ERROR gives 1 and SERVER_ERROR gives
 * 2; every other code keeps 0.
 */
package app.common;

import app.broker.BrokerErrorCode;

// Lookup table used when switching over broker error codes.
public abstract class ErrorCodeSwitchMap {
    public static final int[] $SwitchMap$sa$BrokerErrorCode = new int[BrokerErrorCode.values().length];

    static {
        try {
            $SwitchMap$sa$BrokerErrorCode[BrokerErrorCode.CONNECTION_ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sa$BrokerErrorCode[BrokerErrorCode.SERVER_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
