package screen;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The device screen as the session client reports it to the host.
 */
public final class ScreenToolkit {
	private static final ScreenToolkit DEFAULT = new ScreenToolkit();

	public static ScreenToolkit getDefaultToolkit() {
		return DEFAULT;
	}

	/** The display size in pixels (x width, y height). */
	public Point getScreenSize() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
