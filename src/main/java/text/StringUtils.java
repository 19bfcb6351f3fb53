/*
 * Builders seeded with one or two strings, and String joins of two or three; concatenate and join
 * give identical results.
 */
package text;

/**
 * String building helpers that the shrinker outlined from the callers' concatenations.
 */
public final class StringUtils {
    private StringUtils() {}

    public static StringBuilder builderOf(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder builderWith(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static String concatenate(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String join(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    /**
     * For example ("a", "b", "c") gives "abc".
     */
    public static String concat(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }
}
