package util;

/**
 * Helpers that the shrinker outlined from the callers.
 */
public final class StringUtils {
    private StringUtils() {}

    public static IllegalStateException newException(String message) {
        return new IllegalStateException(message);
    }

    public static StringBuilder newBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /** The prefix followed by the value, e.g. (7, "Unknown ") gives "Unknown 7". */
    public static String join(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static void closeResource(AutoCloseable c) throws Exception {
        c.close();
    }

    /** Byte offset of pixel (column, row) in rows of width pixels of bytesPerPixel bytes. */
    public static int index(int row, int width, int column, int bytesPerPixel) {
        return (row * width + column) * bytesPerPixel;
    }
}
