package u;

/**
 * String helpers that the shrinker outlined from the callers.
 */
public final class StringUtils {
    private StringUtils() {}

    /** The prefix followed by the value, e.g. (10, "max ") gives "max 10". */
    public static String concat(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }
}
