/*
 * Error categories for config update failures, each carrying a stable integer code from 0 to 4
 * that value() returns.
 */
package remoteconfig;

public enum ConfigUpdateError
{
    UNKNOWN(0),
    CONFIG_UPDATE_STREAM_ERROR(1),
    CONFIG_UPDATE_MESSAGE_INVALID(2),
    CONFIG_UPDATE_NOT_FETCHED(3),
    CONFIG_UPDATE_UNAVAILABLE(4);

    public final int code;

    private ConfigUpdateError(int i)
    {
        code = i;
    }

    public int value()
    {
        return code;
    }
}
