package app.util;

/**
 * String helpers that the shrinker outlined from the callers.
 */
public final class StringUtils {
    private StringUtils() {}

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The prefix followed by the code, e.g. (5, "len: ") gives "len: 5". */
    public static String appendCode(int code, String prefix) {
        return new StringBuilder(prefix).append(code).toString();
    }
}
