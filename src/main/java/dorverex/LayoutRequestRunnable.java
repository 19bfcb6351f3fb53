/*
 * Asks the viewer's GL view to lay itself out again; the kind chosen at construction does not
 * change the result.
 */
package dorverex;

import android.view.View;

import com.quamevio.client.GoToUserInterface;

public final class LayoutRequestRunnable implements Runnable
{
	// every kind requests a new layout of the viewer's view
	public final int mode;
	public final GoToUserInterface viewer;

	public LayoutRequestRunnable(GoToUserInterface viewer, int kind)
	{
		this.mode = kind;
		this.viewer = viewer;
	}

	@Override
	public void run()
	{
		if (this.mode != 0) {
			View gl = this.viewer.glView;
			// glView may not be set when this runs, and the task then does nothing.
			if (gl != null) {
				gl.requestLayout();
			}
		} else {
			View gl2 = this.viewer.glView;
			if (gl2 != null) {
				gl2.requestLayout();
			}
		}
	}
}
