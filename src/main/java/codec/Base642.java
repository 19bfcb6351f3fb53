package codec;

import java.util.Base64;

/**
 * Standard Base64 (with padding, no line breaks) for the SyteVio values and the auth challenge, and
 * the big-endian ints of the comm pipe's packets (the retransmit cookies).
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

    public static int readInt(int off, byte[] buf) {
        return (buf[off] & 255) << 24 | (buf[off + 1] & 255) << 16 | (buf[off + 2] & 255) << 8 | buf[off + 3] & 255;
    }

    public static void writeInt(int off, int value, byte[] buf) {
        buf[off] = (byte) (value >>> 24);
        buf[off + 1] = (byte) (value >>> 16);
        buf[off + 2] = (byte) (value >>> 8);
        buf[off + 3] = (byte) value;
    }
}
