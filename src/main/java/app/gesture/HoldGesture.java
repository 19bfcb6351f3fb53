/*
 * Turns a one-button press followed soon by a move past the slop into a drag for mouse, stylus or
 * finger input, chosen by variant. recognize filters on tool type, and processEvent steps through
 * idle, down, recognized and dragging. Recognition is reported through the owner's controller with
 * onGestureRecognized. confirm then activates the matching drag mode and start callback; later
 * moves and the release reach the controller's listener, and the mode is cleared when the drag
 * ends or is cancelled.
 */
package app.gesture;

import android.view.MotionEvent;

/**
 * A button drag that starts with a quick move. Variant 0 takes mouse pointers with a GestureOwner
 * owner, variant 1 stylus pointers with a GestureOwner owner, and any other variant finger pointers
 * with a GestureOwner owner. A wrong owner type throws ClassCastException.
 */
public final class HoldGesture extends GestureBase {

	public int downX;

	public int downY;

	public long downTime;

	public int x, y;
	
	/**
	 * Set by each dropped event and by the release ending a drag, so state 0 then drops input for
	 * 200 ms.
	 */
	public long lastTime;
	
	public int kind;
	
	public Object owner;
	
	public final int variant;
	
	public HoldGesture(int variant) {
		this.variant = variant;
	}
	
	@Override
	public final boolean recognize(MotionInput event) {
		switch(variant) {
		case 0:
			if(event.allPointersHaveKind(MotionEvent.TOOL_TYPE_MOUSE) == false) {
				reset();
				return false;
			}
			else
				return processEvent(event);
			
		case 1:
			if(event.allPointersHaveKind(MotionEvent.TOOL_TYPE_STYLUS) == false) {
				reset();
				return false;
			}
			else
				return processEvent(event);
		default:
			if(event.allPointersHaveKind(MotionEvent.TOOL_TYPE_FINGER) == false) {
				reset();
				return false;
			}
			else
				return processEvent(event);
		}
	}

	@Override
	public boolean accepts(MotionInput motionInput) {
		// The mouse and stylus variants also accept the three hover actions; the finger variant
		// uses the base rule alone.
		switch(variant) {
		case 0:
			return motionInput.isHoverEnter()
				|| motionInput.isHoverMove()
				|| motionInput.isHoverExit()
				|| super.accepts(motionInput);
		case 1:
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
		// Only a drag in progress has an active mode to clear.
		if(state == 3)
			cancel();
		state = 0;
	}

	// States: 0 idle, 1 down, 2 recognized, 3 dragging.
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
				// kind keeps the buttons pressed; isActive means the secondary button (2).
				kind = event.pointerId;
				state = 1;
			}
			return true;
			
		case 1:
			if(event.isMove()
				&& event.countButtons() == 1)
			{
				int deltaX = Math.abs(event.getX() - downX);
				int deltaY = Math.abs(event.getY() - downY);
				int slop = (int)(event.metrics.xdpi * 0.15F);

				// Slop is 0.15 inch of xdpi, 48 pixels at 320 dpi; moves inside it keep waiting in
				// state 1 with no time limit.
				if(deltaX < slop && deltaY < slop) {
					return true;
				}
					
				// Only a quick move after the press starts the drag.
				if(event.eventTime < downTime + 500L) {
					state = 2;
					x = event.getX();
					y = event.getY();
					switch(variant) {
					case 0:
						((GestureOwner)owner).controller.onGestureRecognized();
						break;
					case 1:
						((GestureOwner)owner).controller.onGestureRecognized();
						break;
					default:
						((GestureOwner)owner).controller.onGestureRecognized();
						break;
					}
					return true;
				}
			}
			
			// We're moving away, not in hold ranges, or
			// the pointer is a different kind.
			state = 0;
			return true;
	
		case 3:
			if(event.isMove()
				&& event.countButtons() == 1)
			{
				x = event.getX();
				y = event.getY();
				switch(variant) {
				case 0:
					((GestureOwner)owner).controller.listener.onMouseDrag(this);
					break;
				case 1:
					((GestureOwner)owner).controller.listener.onStylusDrag(this);
					break;
				default:
					((GestureOwner)owner).controller.listener.onTouchDrag(this);
					break;
				}
				return true;
			}
			else if(event.isUp()
				&& event.countButtons() == 0)
			{
				x = event.getX();
				y = event.getY();
				lastTime = event.eventTime;
				switch(variant) {
				case 0:
					{
						GestureController controller = ((GestureOwner)owner).controller;
						controller.listener.onMouseDragEnd(this);
						GestureController.setActiveMode(controller, null);
						break;
					}
				case 1:
					{
						GestureController controller = ((GestureOwner)owner).controller;
						controller.listener.onStylusDragEnd(this);
						GestureController.setActiveMode(controller, null);
						break;
					}
				default:
					{
						GestureController controller = ((GestureOwner)owner).controller;
						controller.listener.onTouchDragEnd(this);
						GestureController.setActiveMode(controller, null);
						break;
					}
				}
				state = 0;
				return true;
			}
			else {
				// Any other event, such as a move with a second button held, cancels the drag and
				// returns false.
				cancel();
				state = 0;
				return false;
			}

		// State 2 also lands here, so confirm must run before the next event or the recognized
		// drag is dropped.
		default:
			state = 0;
			return true;
		}
	}

	/**
	 * Acts only in state 2; the drag mode is made active before the start callback runs.
	 */
	public final void confirm() {
		if(state != 2)
			return;
		
		switch(variant) {
		case 0:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				GestureController.setActiveMode(controller, controller.mouseDragMode);
				controller.listener.onMouseDragStart(this);
				break;
			}
		case 1:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				GestureController.setActiveMode(controller, controller.stylusDragMode);
				controller.listener.onStylusDragStart(this);
				break;
			}
		default:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				GestureController.setActiveMode(controller, controller.touchDragMode);
				controller.listener.onTouchDragStart(this);
				break;
			}
		}
		state = 3;
	}

	/**
	 * Compares the whole value, so primary plus secondary (3) does not count.
	 */
	public boolean isActive() {
		return kind == 2;
	}
	
	/**
	 * The mouse variant only clears the active mode; stylus and finger variants report the cancel
	 * to the listener first.
	 */
	public final void cancel() {
		switch(variant) {
		case 0:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				GestureController.setActiveMode(controller, null);
				return;
			}
		case 1:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				controller.listener.onStylusDragCancel(this);
				GestureController.setActiveMode(controller, null);
				return;
			}
		default:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				controller.listener.onTouchDragCancel(this);
				GestureController.setActiveMode(controller, null);
				return;
			}
		}
	}
}
