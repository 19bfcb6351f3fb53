// Stand-in for the native library g2p-jni (outside code that can't be had): its pixel helpers,
// bound to com.rallaro.utils.JNIUtils as a Robolectric shadow (robolectric.properties names it).
// Arguments as the callers pass them (OpenGLRenderer, TextureLayer): pixels are bytesPerPixel
// bytes each, rows stride bytes apart; a colour is 0xRRGGBB, written R, G, B.
package g2pjni;

import com.rallaro.utils.JNIUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIUtils.class)
public class ShadowJNIUtils {
	/** Fills width x height pixels of buffer, tightly packed, with color. */
	@Implementation
	protected static void clearColor(int color, int bytesPerPixel, int width, int height, byte[] buffer) {
		for (int i = 0; i < width * height * bytesPerPixel; i++) {
			buffer[i] = (byte) (color >> (8 * (2 - i % bytesPerPixel % 3)));
		}
	}

	/** Copies the x, y, width, height region of source (rows stride apart) to target, tightly packed. */
	@Implementation
	protected static void copy(byte[] source, int stride, int bytesPerPixel, int x, int y, int width, int height, byte[] target) {
		int row = width * bytesPerPixel;
		for (int r = 0; r < height; r++) {
			System.arraycopy(source, (y + r) * stride + x * bytesPerPixel, target, r * row, row);
		}
	}

	/** Moves the srcX, srcY, width, height region of buffer to dstX, dstY; the two may overlap. */
	@Implementation
	protected static void movePixels(int srcX, int srcY, int width, int height, int dstX, int dstY, int bytesPerPixel, int stride, byte[] buffer) {
		int row = width * bytesPerPixel;
		boolean down = dstY > srcY;
		for (int i = 0; i < height; i++) {
			int r = down ? height - 1 - i : i;
			System.arraycopy(buffer, (srcY + r) * stride + srcX * bytesPerPixel, buffer, (dstY + r) * stride + dstX * bytesPerPixel, row);
		}
	}
}
