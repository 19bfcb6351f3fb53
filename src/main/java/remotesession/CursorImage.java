package remotesession;

import java.nio.IntBuffer;

/**
 * The local mouse pointer the remote-control screen draws over the video: 24×24 ARGB pixels and
 * the scale it is shown at, from the screen's density and the mouse-size setting (0 normal,
 * 1 large, 2 extra large). The two pixel sets are plain placeholder arrows: black on white for a
 * Mac host, white on black for the others.
 */
public final class CursorImage {
    public static final int SIZE = 24;
    public static final int[] MAC_PIXELS = arrow(0xFF000000, 0xFFFFFFFF);
    public static final int[] DEFAULT_PIXELS = arrow(0xFFFFFFFF, 0xFF000000);

    public final IntBuffer buffer;
    public final int scale;

    public CursorImage(IntBuffer pixels, int dpi, int size) {
        this.buffer = pixels;
        // One step per 160 dpi (at least 1), plus one step per size setting. Example: 440 dpi and
        // "large" give 3 + 1 = 4.
        this.scale = Math.max(1, Math.round(dpi / 160f)) + Math.max(0, size);
    }

    /** A left-aligned arrow head: fill inside, a one-pixel outline, transparent elsewhere. */
    private static int[] arrow(int fill, int outline) {
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < 18; y++) {
            int width = y * 2 / 3 + 1;
            for (int x = 0; x < width; x++) {
                boolean edge = x == 0 || x == width - 1 || y == 17;
                pixels[y * SIZE + x] = edge ? outline : fill;
            }
        }
        return pixels;
    }
}
