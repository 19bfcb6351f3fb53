/*
 * Pre-draw hook that gives the in-session menu buttons one shared width: the widest of them plus
 * the text left padding for phone or tablet. While the viewer's enabledFlag is set, it measures on
 * each pre-draw until some button reports a non-zero width. It then applies that width to the menu
 * container and the buttons and clears the flag. On a later pre-draw with the flag clear, it
 * removes itself from the viewer's stored tree observer and drops both references.
 */
package dorverex;

import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.controllers.InSessionController;
import com.quamevio.client.GoToUserInterface;

public final class MenuWidthListener implements ViewTreeObserver.OnPreDrawListener
{
	public final GoToUserInterface viewer;

	public MenuWidthListener(GoToUserInterface viewer)
	{
		this.viewer = viewer;
	}

	@Override
	public boolean onPreDraw()
	{
		int width = 0;
		if (this.viewer.enabledFlag) {
			this.viewer.getClass();
			Button ctrlAltDel = null;
			// The Ctrl-Alt-Del button counts only once the session controller has started; before
			// that it is neither measured nor resized.
			if (InSessionController.getInstance().started) {
				ctrlAltDel = this.viewer.findViewById(R.id.ctrlAltDel);
				width = ctrlAltDel.getWidth();
			}

			Button showPrefs = this.viewer.findViewById(R.id.showPrefs);
			int width2 = showPrefs.getWidth();
			if (width2 > width) {
				width = width2;
			}
			Button gestureHelp = this.viewer.findViewById(R.id.gestureHelp);
			int width3 = gestureHelp.getWidth();
			if (width3 > width) {
				width = width3;
			}
			Button mouseButton = this.viewer.findViewById(R.id.mouseButton);
			int width4 = mouseButton.getWidth();
			if (width4 > width) {
				width = width4;
			}
			Button setRightClick = this.viewer.findViewById(R.id.setRightClick);
			int width5 = setRightClick.getWidth();
			if (width5 > width) {
				width = width5;
			}
			if (width == 0) {
				// buttons not measured yet; try again on the next pre-draw
				this.viewer.enabledFlag = true;
			} else {
				Resources res = this.viewer.getResources();
				boolean isTablet = RallaRoApplication.instance.largeScreen.booleanValue();
				float paddingLeft;
				if (isTablet) {
					paddingLeft = res.getDimension(R.dimen.inSessionButtonStyleTablet_text_paddingLeft);
				} else {
					paddingLeft = res.getDimension(R.dimen.inSessionButtonStylePhone_text_paddingLeft);
				}
				// For example, widths 0, 180, 240, 200 and 150 give 240, and with a padding of
				// 12.0 the menu and every button get 252.
				width += (int) paddingLeft;
				RelativeLayout dynamicMenuItems = this.viewer.findViewById(R.id.dynamicMenuItems);
				dynamicMenuItems.getLayoutParams().width = width;
				this.viewer.invalidate();
				if (InSessionController.getInstance().started) {
					ctrlAltDel.setWidth(width);
				}
				showPrefs.setWidth(width);
				gestureHelp.setWidth(width);
				mouseButton.setWidth(width);
				setRightClick.setWidth(width);
				this.viewer.enabledFlag = false;
			}
		} else if (this.viewer.treeObserver.isAlive()) {
			this.viewer.treeObserver.removeOnPreDrawListener(this.viewer.preDrawListener);
			this.viewer.preDrawListener = null;
			this.viewer.treeObserver = null;
		}
		// Returning true lets every draw pass go ahead.
		return true;
	}
}
