/*
 * Static helpers that build a StringBuilder from one to five strings appended in order, or return
 * their joined String, with no separator added between the parts.
 */
package strings;

/**
 * String building helpers that the shrinker outlined from the callers' concatenations.
 */
public final class StringUtils {
    /**
     * Only the static methods are meant to be used, so there is no instance.
     */
    private StringUtils() {}

    /**
     * A null first argument makes the StringBuilder constructor throw NullPointerException, while
     * a null in any later position is appended as the text "null".
     */
    public static StringBuilder newBuilder(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder newBuilder(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /**
     * The newline argument is appended exactly as given; nothing here picks a line separator.
     */
    public static StringBuilder withNewline(String a, String newline) {
        return new StringBuilder(a).append(newline);
    }

    /**
     * Gives the same result as appendTo, the name going straight after a.
     */
    public static StringBuilder parameterBuilder(String a, String name) {
        return new StringBuilder(a).append(name);
    }

    /** a, then name, then value, e.g. ("x=1", "&y=", "2") gives "x=1&y=2". */
    public static String addParameter(String a, String name, String value) {
        return new StringBuilder(a).append(name).append(value).toString();
    }

    public static StringBuilder appendTo(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder builderOf(String a) {
        return new StringBuilder(a);
    }

    public static String concat(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String concatAll(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }
}
