/*
 * Recognizes a single-pointer mouse scroll followed within 500 ms by another scroll or a hover
 * move, then calls onGestureRecognized on the owner's controller; the first scroll's time, x
 * position and wheel steps stay readable here.
 */
package app.gesture;

import android.view.MotionEvent;

public final class ScrollGesture extends GestureBase {

	public GestureOwner owner;
	
	public long tapTime;
	
	public long lastTime;

	public int startX;

	public int steps;
	
	@Override
	public final boolean recognize(MotionInput motion) {
		if(motion.allPointersHaveKind(MotionEvent.TOOL_TYPE_MOUSE) == false) {
			state = 0;
			return false;
		}
		else
			switch(state) {
			case 0:
				if(motion.action == MotionEvent.ACTION_SCROLL
					&& motion.pointerCount == 1)
				{
					long now = motion.eventTime;
					// Filter noisy inputs.
					if(now < lastTime + 200L) {
							lastTime = now;
							return true;
					}

					tapTime = now;
					startX = motion.getX();
					steps = motion.scroll;
					state = 1;
				}
			
				// return just like nothing happened.
				return true;
			case 1:
				// A first scroll at 1000 makes a follow-up at 1400 recognize, while one at 1500
				// resets to idle.
				if((motion.action == MotionEvent.ACTION_SCROLL
						|| motion.isHoverMove())
					&& motion.pointerCount == 1
					&& motion.eventTime < tapTime + 500L)
				{
					state = 2;
					owner.controller.onGestureRecognized();
					return true;
				}

				state = 0;
				return true;
			default:
				state = 0;
				return true;
			}
	}


	@Override
	public final void reset() {
		state = 0;
	}
}
