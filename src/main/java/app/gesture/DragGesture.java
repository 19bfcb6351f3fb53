/*
 * Tracks a lone hovering mouse or stylus pointer and turns a hover that travels past the slop into
 * a drag. recognize filters frames by tool type, and processEvent steps through idle, hovering,
 * recognized and dragging. Recognition is reported through the owner's controller with
 * onGestureRecognized. confirm then makes the matching hover-drag mode active and sends the start
 * callback, and later hover moves and the hover exit go to the controller's listener.
 */
package app.gesture;

import android.view.MotionEvent;

/**
 * A hover drag with no button pressed: mouse for variant 0, stylus otherwise. The owner must be a
 * GestureOwner for variant 0 and a GestureOwner otherwise.
 */
public final class DragGesture extends GestureBase {

	/**
	 * Point where the hover was first seen; the slop is measured from here.
	 */
	public int downX;
	
	public int downY;
	
	/**
	 * Latest position from recognition on, read by listeners in each drag callback.
	 */
	public int x;
	public int y;
	
	/**
	 * Cast to GestureOwner at every use, so another type throws ClassCastException.
	 */
	public Object owner;
	
	public final int variant;
	
	/**
	 * Holds the buttons held while hovering (MotionInput.pointerId). A change counts as leaving the
	 * slop.
	 */
	public int pointerTag = 1;
	
	//! Constructs a <code>DragGesture</code> to receive mouse (variant 0) or stylus gestures.
	public DragGesture(int variant) {
		this.variant = variant;
	}

	@Override
	public final boolean recognize(MotionInput event) {
		// Any pointer of another tool type, or no active pointer at all, resets the gesture and
		// cancels a drag in progress.
		switch(variant) {
		case 0:
			if(event.allPointersHaveKind(MotionEvent.TOOL_TYPE_MOUSE) == false) {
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
	
	// States: 0 idle, 1 hovering, 2 recognized, 3 dragging.
	public final boolean processEvent(MotionInput event) {

		switch(state) {
		case 0:
			if((event.isHoverEnter() || event.isHoverMove())
				&& event.pointerCount == 1)
			{
				downX = event.getX();
				downY = event.getY();
				pointerTag = event.pointerId;
				state = 1;
			}
			// return just like nothing happened.
			return true;
			
		case 1:
			if(!event.isHoverMove()
				|| event.pointerCount != 1)
			{
				state = 0;
				return true;
			}
			
			int deltaX = Math.abs(event.getX() - downX);
			int deltaY = Math.abs(event.getY() - downY);
			// Slop is 0.15 inch of horizontal density: at an xdpi of 320 it is 48 pixels, so a
			// point 48 pixels from the start on either axis starts the drag.
			int slop = (int)(event.metrics.xdpi * 0.15F);

			if(deltaX >= slop || deltaY >= slop
				|| event.pointerId != pointerTag)
			{
				// Move tolerance exceeded. So start dragging.
				state = 2;
				x = event.getX();
				y = event.getY();
				pointerTag = event.pointerId;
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
			return true;
			
		case 3:
			if(event.isHoverMove()
				&& event.pointerCount == 1) 
			{
				x = event.getX();
				y = event.getY();
				pointerTag = event.pointerId;
				switch(variant) {
				case 0:
					((GestureOwner)owner).controller.listener.onMouseHoverDrag(this);
					break;
				default:
					((GestureOwner)owner).controller.listener.onStylusHoverDrag(this);
					break;
				}
				return true;
			}
			else if(event.isHoverExit()
				&& event.pointerCount == 1)
			{
				x = event.getX();
				y = event.getY();
				pointerTag = event.pointerId;
				switch(variant) {
				case 0:
					{
						GestureController controller = ((GestureOwner)owner).controller;
						controller.listener.onMouseHoverDragEnd(this);
						GestureController.setActiveMode(controller, null);
						break;
					}
				default:
					{
						GestureController controller = ((GestureOwner)owner).controller;
						controller.listener.onStylusHoverDragEnd(this);
						GestureController.setActiveMode(controller, null);
						break;
					}
				}
				state = 0;
				return true;
			}
			else {
				// Any other event, such as a button press, cancels the drag and returns false.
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
	
	@Override
	public final void reset() {
		if(state == 3)
			cancel();
		state = 0;
	}
	
	/**
	 * Acts only in state 2; the mode is made active before the start callback runs.
	 */
	public final void confirm() {
		if(state != 2)
			return;
		
		switch(variant) {
		case 0:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				GestureController.setActiveMode(controller, controller.mouseHoverDragMode);
				controller.listener.onMouseHoverDragStart(this);
				break;
			}
		default:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				GestureController.setActiveMode(controller, controller.stylusHoverDragMode);
				controller.listener.onStylusHoverDragStart(this);
				break;
			}
		}
		state = 3;
	}

	/**
	 * Clears the active mode; the stylus variant first reports the cancel to the listener.
	 */
	public final void cancel() {
		switch(variant) {
		case 0:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				GestureController.setActiveMode(controller, null);
				return;
			}
		default:
			{
				GestureController controller = ((GestureOwner)owner).controller;
				controller.listener.onStylusHoverDragCancel(this);
				GestureController.setActiveMode(controller, null);
				return;
			}
		}
	}
}
