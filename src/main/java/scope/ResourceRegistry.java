/*
 * Holds resource-tracking state in public fields, an ordered map and set, a SingletonAction and a
 * volatile closed flag, plus a static close helper.
 */
package scope;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import app.input.SingletonAction;

import util.StringUtils;

public final class ResourceRegistry {

    // Closes the given resource; any failure is rethrown unchecked.
    public static void closeQuietly(AutoCloseable c) {
        // A null resource is a no-op, so callers may pass optional resources directly.
        if (c == null) return;
        try { StringUtils.closeResource(c); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public final SingletonAction cache = new SingletonAction(13);
    /**
     * Both collections keep insertion order when iterated.
     */
    public final LinkedHashMap entries = new LinkedHashMap<>();
    public final LinkedHashSet closeables = new LinkedHashSet<>();
    /**
     * Volatile, so a value written by one thread is seen by later reads in other threads without
     * locking.
     */
    public volatile boolean closed;
}
