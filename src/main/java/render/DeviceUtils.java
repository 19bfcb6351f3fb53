package render;

import com.quamevio.viewer.CursorImage;
import com.quamevio.viewer.JediScreen;

/**
 * Applies the screen messages to a screen image: TextureLayer for the depths that are drawn,
 * PlainLayer (which ignores them) for the others.
 */
public abstract class DeviceUtils {
	public abstract void setScreenSize(int width, int height);

	public abstract void setCursor(CursorImage cursorImage);

	public abstract void cacheGlyphs(int glyphCount, byte[] data);

	public abstract void drawGlyphs(int commandCount, byte[] data);

	public abstract boolean decodeLossy(int x, int y, int width, int height, byte[] data);

	public abstract void movePixels(int srcX, int srcY, int width, int height, int dstX, int dstY);

	public abstract void refreshScreen(JediScreen screen);

	public abstract void storeTile(JediScreen screen, boolean useCached, int frameIndex, int quality, int tileX, int tileY);

	public abstract void restoreTile(JediScreen screen, boolean useCached, int frameIndex, int quality, int tileX, int tileY);

	/** MsgScreenInfo: nothing in the screen image depends on it. */
	public void onScreenInfo(int depth, int width, int height, int count, byte[] body) {
	}

	/** MsgEnd closes a frame: the screen is drawn again. */
	public void onEnd(JediScreen screen) {
		refreshScreen(screen);
	}
}
