/*
 * Recognizes a finger press held still for over 500 ms and then released, and reports it as a long
 * tap. After the release, a 300 ms timeout confirms it, or a second press beyond the slop confirms
 * it sooner; both tell the controller through onGestureRecognized. resume then calls onLongTap
 * inside the long-tap mode, and after a second press it carries that press on as a new one.
 */
package app.gesture;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

public final class FlingGesture extends TimedGestureBase {

	public int downX;
	
	public int downY;
	
	public long downTime;
	
	public int lastX;
	
	public int lastY;
	
	public long lastTime;
	
	public ListHost controller;
	
	// States: 0 idle, 1 down, 2 released after a long press, 3 confirmed, 4 pressed again elsewhere.
	@Override
	public final boolean recognize(MotionInput event) {
		boolean isFinger = event.allPointersHaveKind(MotionEvent.TOOL_TYPE_FINGER);
		DisplayMetrics metrics = event.metrics;
		if(!isFinger) {
			reset();
			return false;
		}
			
		switch(state) {
		case 0:
			// Filter noisy inputs.
			if(event.eventTime < lastTime + 200L) {
				lastTime = event.eventTime;
				return true;
			}
			if(event.isDown()
				&& event.countButtons() == 1)
			{
				downX = event.getX();
				downY = event.getY();
				downTime = event.eventTime;
				state = 1;
			}
			return true;

		case 1:
			if(event.isMove()
				&& event.countButtons() == 1)
			{
				int deltaX = Math.abs(event.getX() - downX);
				int deltaY = Math.abs(event.getY() - downY);
				int slop = (int)(metrics.xdpi * 0.15F);

				if(deltaX < slop && deltaY < slop)
					return true;
			}

			// A move past the slop also ends up here and resets; released 600 ms after the press
			// it waits, at 400 ms it resets.
			if(event.isUp()
				&& event.countButtons() == 0
				&& event.eventTime > downTime + 500L)
			{
				state = 2;
				scheduleTimeout(300L);
				return true;
			}
			
			state = 0;
			return true;

		case 2:
			if(event.isDown()
				&& event.countButtons() == 1)
			{
				int deltaX = Math.abs(event.getX() - downX);
				int deltaY = Math.abs(event.getY() - downY);
				int slop = (int)(metrics.xdpi * 0.15F);

				// A nearby second press, or any other event, resets and arms the noise filter.
				if(slop < deltaX ||
					slop < deltaY)
				{
					lastX = event.getX();
					lastY = event.getY();
					lastTime = event.eventTime;
					state = 4;
					controller.controller.onGestureRecognized();
					return true;
				}
			}

			lastTime = event.eventTime;
			state = 0;
			return true;

		default:
			state = 0;
			return true;
		}
	}
	
	@Override
	public final void onTimeout() {
		if(state != 2) {
			state = 0;
			return;
		}
		state = 3;
		controller.controller.onGestureRecognized();
	}

	public final void resume() {
		switch(state) {
		case 3:
			{
				GestureController gestureController = controller.controller;
				GestureController.setActiveMode(gestureController, gestureController.longTapMode);
				gestureController.listener.onLongTap();
				GestureController.setActiveMode(gestureController, null);
				state = 0;
				break;
			}
		case 4:
			{
				GestureController gestureController = controller.controller;
				// The mode stays active only while onLongTap runs.
				GestureController.setActiveMode(gestureController, gestureController.longTapMode);
				gestureController.listener.onLongTap();
				GestureController.setActiveMode(gestureController, null);
				// The second press becomes a new press.
				downX = lastX;
				downY = lastY;
				downTime = lastTime;
				state = 1;
				break;
			}
		}
	}
}
