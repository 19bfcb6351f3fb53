/*
 * Value object carrying the set of config keys changed by an update, and its equality and hash
 * depend only on that set.
 */
package remoteconfig;

import java.util.HashSet;

public final class ConfigUpdate extends ConfigEvent
{
    public final HashSet updatedKeys;

    public ConfigUpdate(HashSet hashset)
    {
        updatedKeys = hashset;
    }

    public final boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj instanceof ConfigEvent)
        {
            obj = ((ConfigUpdate)(ConfigEvent)obj).updatedKeys;
            return updatedKeys.equals(((Object) (obj)));
        } else
        {
            return false;
        }
    }

    public final int hashCode()
    {
        // XOR with a fixed constant keeps the hash derived solely from the key set, so an empty
        // set with hash 0 yields 0xf4243.
        return updatedKeys.hashCode() ^ 0xf4243;
    }

    public final String toString()
    {
        return (new StringBuilder()).append("ConfigUpdate{updatedKeys=").append(updatedKeys).append("}").toString();
    }
}
