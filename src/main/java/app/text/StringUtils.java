package app.text;

/**
 * String building helpers that the shrinker outlined from Logger2.
 */
public final class StringUtils {
    private StringUtils() {}

    /** Appends a then b to sb and returns the whole text. */
    public static String appendAndBuild(String a, String b, StringBuilder sb) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
}
