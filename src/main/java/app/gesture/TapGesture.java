/*
 * Turns a one-button finger or stylus press that is held for more than 500 ms and then moved past
 * the slop into a drag. recognize filters on tool type, and processEvent steps through idle, down,
 * recognized and dragging. Recognition is reported through the owner's controller with
 * onGestureRecognized. confirm activates the hold-drag mode and sends the start callback; moves,
 * the release and a cancel then reach the controller's listener, and the active mode is cleared
 * when the drag ends.
 */
package app.gesture;

import android.view.MotionEvent;

//! Recognizes a drag that starts after the pointer was held still.
public final class TapGesture extends GestureBase {

	public int downX;
	
	public int downY;
	
	public long downTime;
	
	/**
	 * Latest position from recognition on, read by listeners in every drag callback.
	 */
	public int lastX;
	
	public int lastY;
	
	/**
	 * Set by dropped events and by the release ending a drag; state 0 drops events less than 200
	 * ms after it.
	 */
	public long lastTime;
	
	public Object owner;
	
	public final int variant;

	//! Creates a recognizer for touch (variant 0) or stylus input.
	public TapGesture(int variant) {
		this.variant = variant;
	}
	
	@Override
	public boolean accepts(MotionInput motionInput) {
		// Only variant 1 adds the hover actions; every other variant uses the base rule.
		switch(variant) {
		case 1:
			// Stylus hover events are taken as well.
			return motionInput.isHoverEnter() ||
				motionInput.isHoverMove() ||
				motionInput.isHoverExit() ||
				super.accepts(motionInput);
		default:
			return super.accepts(motionInput);
		}
	}

	@Override
	public final boolean recognize(MotionInput event) {
		// Variant 0 needs every active pointer to be a finger, other variants a stylus; a mismatch
		// or no active pointer resets the gesture.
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

	// States: 0 idle, 1 down, 2 recognized, 3 dragging.
	public final boolean processEvent(MotionInput event) {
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
			// A move past the slop after the hold time starts the drag.
			if(event.isMove()
				&& event.countButtons() == 1)
			{
				int deltaX = Math.abs(event.getX() - downX);
				int deltaY = Math.abs(event.getY() - downY);
				int slop = (int)(event.metrics.xdpi * 0.15F);

				// Slop is 0.15 inch of xdpi, 48 pixels at 320 dpi; small moves keep the press
				// waiting.
				if(deltaX < slop && deltaY < slop)
					return true;

				// Pressed at 1000, a move past the slop at 1600 is recognized, while one at 1400
				// resets to idle.
				if(event.eventTime > downTime + 500L) {
					state = 2;
					lastX = event.getX();
					lastY = event.getY();
					switch(variant) {
					case 0:
						((GestureOwner)owner).controller.onGestureRecognized();
						break;
					default:
						((GestureOwner)owner).controller.onGestureRecognized();
						break;
					}
					return true;
				}
			}
			state = 0;
			return true;

		case 3:
			if(event.isMove()
				&& event.countButtons() == 1)
			{
				lastX = event.getX();
				lastY = event.getY();
				switch(variant) {
				case 0:
					((GestureOwner)owner).controller.listener.onTouchHoldDrag(this);
					break;
				default:
					((GestureOwner)owner).controller.listener.onStylusHoldDrag(this);
					break;
				}
				return true;
			}
			if(event.isUp()
				&& event.countButtons() == 0)
			{
				lastX = event.getX();
				lastY = event.getY();
				lastTime = event.eventTime;
				switch(variant) {
				case 0:
					{
						GestureController controller = ((GestureOwner)owner).controller;
						controller.listener.onTouchHoldDragEnd(this);
						GestureController.setActiveMode(controller, null);
						break;
					}
				default:
					{
						GestureController controller = ((GestureOwner)owner).controller;
						controller.listener.onStylusHoldDragEnd(this);
						GestureController.setActiveMode(controller, null);
						break;
					}
				}
				state = 0;
				return true;
			}
			// Anything but a one-button move or a full release cancels the drag and returns false.
			cancel();
			state = 0;
			return false;

		// State 2 also lands here, so confirm must run before the next event.
		default:
			state = 0;
			return true;
		}
	}

	@Override
	public final void reset() {
		if(state == 3)
			cancel();
		state = 0;
	}

	/**
	 * Acts only in state 2, setting the hold-drag mode before the start callback.
	 */
	public final void confirm() {
		if(state != 2)
			return;
		
		switch(variant) {
		case 0:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				GestureController.setActiveMode(controller, controller.touchHoldDragMode);
				controller.listener.onTouchHoldDragStart(this);
				break;
			}
		default:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				GestureController.setActiveMode(controller, controller.stylusHoldDragMode);
				controller.listener.onStylusHoldDragStart(this);
				break;
			}
		}
		state = 3;
	}

	public final void cancel() {
		switch(variant) {
		case 0:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				controller.listener.onTouchHoldDragCancel(this);
				GestureController.setActiveMode(controller, null);
				return;
			}
		default:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				controller.listener.onStylusHoldDragCancel(this);
				GestureController.setActiveMode(controller, null);
				return;
			}
		}
	}
}
