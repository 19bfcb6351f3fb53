package app.gesture;

import android.view.MotionEvent;

//! Recognizes long presses.
/**<p>Reports the stages of a press while the pointer is held still.
 * If the user moves, the press is cancelled.</p>
 */
public final class PressGesture extends GestureState {

	/**
	 * Variant 0 takes finger pointers and reports to a GestureOwner owner. Other variants take
	 * stylus pointers and report to a GestureOwner owner.
	 */
	public int downX;
	
	public int downY;
	
	public long downTime;
	
	public long lastTime;
	
	public Object owner;
	
	public final int variant;

	public PressGesture(int variant) {
		this.variant = variant;
	}
	
	@Override
	public final boolean recognize(MotionInput event) {
		switch(variant) {
		case 0:
			if(event.allPointersHaveKind(MotionEvent.TOOL_TYPE_FINGER) == false) {
				reset();
				return false;
			}
			else
				return processEvent(event);
		default:
			if(event.allPointersHaveKind(MotionEvent.TOOL_TYPE_STYLUS) == false) {
				reset();
				return false;
			}
			else
				return processEvent(event);
		}
	}

	@Override
	public boolean accepts(MotionInput motionInput) {
		switch(variant) {
		case 1:
			// Stylus hover events are taken as well.
			return motionInput.isHoverEnter()
				|| motionInput.isHoverMove()
				|| motionInput.isHoverExit()
				|| super.accepts(motionInput);
		default:
			return super.accepts(motionInput);
		}
	}
	
	@Override
	public final void reset() {
		// Only states 2 to 4 may have reported a press stage, so only they send end code 3 before
		// going idle.
		if(state == 2
			|| state == 3
			|| state == 4)
		{
			dispatch(3);
		}
		super.reset();
	}
		
	@Override
	public final void onTimeout() {
		// The first timeout fires 1000 ms after the down and reports 1. The second fires 750 ms
		// later, 1750 ms after the down, and reports 2.
		switch(state) {
		case 1:
			state = 3;
			dispatch(1);
			// Wait for the rest of the long press.
			scheduleTimeout(750L);
			break;
		case 3:
			state = 4;
			dispatch(2);
			break;
		default:
			// A timeout in any other state drops back to idle.
			state = 0;
		}
	}

	// States: 0 idle, 1 down, 2 moving, 3 pressed, 4 long pressed.
	public final boolean processEvent(MotionInput event) {
		switch(state) {
		case 0:
			// Filter noise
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
				scheduleTimeout(1000L);
			}
			return true;

		case 2:
			if(event.isMove()
				&& event.countButtons() == 1)
			{
				return true;
			}
			if(event.isUp()
				&& event.countButtons() == 0)
			{
				lastTime = event.eventTime;
				dispatch(3);
				state = 0;
				return true;
			}
			// In the moving state, any event other than a move or a release still reports 3, then
			// returns false.
			lastTime = event.eventTime;
			dispatch(3);
			state = 0;
			return false;

		case 1:
		case 3:
		case 4:
			if(event.isMove()
				&& event.countButtons() == 1)
			{
				int deltaX = Math.abs(event.getX() - downX);
				int deltaY = Math.abs(event.getY() - downY);
				int slop = (int)(event.metrics.xdpi * 0.15F);

				if(deltaX < slop && deltaY < slop) {
					// We are in the tap range so wait a bit more to fire
					// long click.
					if(state == 1) {
						// Rescheduling with the remainder keeps the deadline at the fixed time
						// after the down. For example, a move at 400 ms schedules 600 ms. Math.max
						// clamps a late event to 0.
						scheduleTimeout(Math.max(0L,
							1000L - (event.eventTime - downTime)
						));
						return true;
					}
					if(state == 3) {
						scheduleTimeout(Math.max(0L,
							1750L - (event.eventTime - downTime)
						));
						return true;
					}
					return true;
				}

				// A move past the slop after 1000 ms switches to moving, and a state 3 press
				// reports 0 first. An earlier move falls through to idle.
				if(event.eventTime > downTime + 1000L) {
					if(state == 3)
						dispatch(0);
					state = 2;
					return true;
				}
			}

			if(event.isUp()
				&& event.countButtons() == 0)
			{
				// A release within the first 1000 ms reports nothing.
				if(event.eventTime > downTime + 1000L) {
					if(state == 3)
						dispatch(3);
					else if(state == 4)
						dispatch(3);
				}
				state = 0;
				return true;
			}

			if(event.isDown()) {
				// redown.
				if(event.eventTime > downTime + 1000L) {
					if(state == 3)
						dispatch(3);
					else if(state == 4)
						dispatch(3);
				}
				state = 0;
				return true;
			}

			state = 0;
			return true;

		default:
			state = 0;
			return true;
		}
	}

	/**
	 * Codes: 0 moved after pressed, 1 pressed, 2 long pressed, 3 ended.
	 */
	public final void dispatch(int what) {
		switch(variant) {
		case 0:
			((GestureOwner)owner).controller.listener.onTouchPress(this, what);
			return;
		default:
			((GestureOwner)owner).controller.listener.onStylusPress(this, what);
			return;
		}
	}
}
