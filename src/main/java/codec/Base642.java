package codec;

import java.util.Base64;

/**
 * Standard Base64 (with padding, no line breaks) for the SyteVio values and the auth challenge.
 */
public final class Base642 {
    private Base642() {}

    /** Encodes the first length bytes of data. */
    public static String encode(int length, byte[] data) {
        return Base64.getEncoder().encodeToString(length == data.length ? data : java.util.Arrays.copyOf(data, length));
    }

    public static String encode(byte[] data) {
        return encode(data.length, data);
    }

    public static String encodeBytes(int length, byte[] data) {
        return encode(length, data);
    }

    /** Decodes Base64 text; whitespace in it is ignored. */
    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
