package input;

import app.gesture.DoubleTapTracker;
import app.gesture.DragGesture;
import app.gesture.GestureRecognizer;
import app.gesture.HoldGesture;
import app.gesture.MotionInput;
import app.gesture.PinchTracker;
import app.gesture.PressGesture;
import app.gesture.RotateTracker;
import app.gesture.ScrollGesture;
import app.gesture.SwipeTracker;
import app.gesture.TapGesture;

/**
 * The listener of a GestureController: one callback per stage of each recognized gesture. Each
 * input mode overrides those it acts on; the rest do nothing.
 */
public abstract class KeyboardMode {
	// Every motion event, before the recognizers see it.
	public void onMotionEvent(MotionInput input) {}

	// Touch (finger) or stylus held still, then dragged.
	public void onTouchHoldDragStart(TapGesture gesture) {}
	public void onTouchHoldDrag(TapGesture gesture) {}
	public void onTouchHoldDragEnd(TapGesture gesture) {}
	public void onTouchHoldDragCancel(TapGesture gesture) {}
	public void onStylusHoldDragStart(TapGesture gesture) {}
	public void onStylusHoldDrag(TapGesture gesture) {}
	public void onStylusHoldDragEnd(TapGesture gesture) {}
	public void onStylusHoldDragCancel(TapGesture gesture) {}

	// Mouse or stylus moved without contact.
	public void onMouseHoverDragStart(DragGesture gesture) {}
	public void onMouseHoverDrag(DragGesture gesture) {}
	public void onMouseHoverDragEnd(DragGesture gesture) {}
	public void onStylusHoverDragStart(DragGesture gesture) {}
	public void onStylusHoverDrag(DragGesture gesture) {}
	public void onStylusHoverDragEnd(DragGesture gesture) {}
	public void onStylusHoverDragCancel(DragGesture gesture) {}

	// A press dragged at once.
	public void onMouseDragStart(HoldGesture gesture) {}
	public void onMouseDrag(HoldGesture gesture) {}
	public void onMouseDragEnd(HoldGesture gesture) {}
	public void onStylusDragStart(HoldGesture gesture) {}
	public void onStylusDrag(HoldGesture gesture) {}
	public void onStylusDragEnd(HoldGesture gesture) {}
	public void onStylusDragCancel(HoldGesture gesture) {}
	public void onTouchDragStart(HoldGesture gesture) {}
	public void onTouchDrag(HoldGesture gesture) {}
	public void onTouchDragEnd(HoldGesture gesture) {}
	public void onTouchDragCancel(HoldGesture gesture) {}

	// Long press stages: 0 moved after pressed, 1 pressed, 2 long pressed, 3 ended.
	public void onTouchPress(PressGesture gesture, int stage) {}
	public void onStylusPress(PressGesture gesture, int stage) {}

	// A single click or tap.
	public void onMouseSwipe(SwipeTracker gesture) {}
	public void onStylusSwipe(SwipeTracker gesture) {}
	public void onFingerSwipe(SwipeTracker gesture) {}

	// A double click or tap.
	public void onMouseDoubleClick(GestureRecognizer gesture) {}
	public void onStylusDoubleTap(GestureRecognizer gesture) {}
	public void onFingerDoubleTap(GestureRecognizer gesture) {}

	public void onTwoFingerTap(DoubleTapTracker gesture) {}

	public void onScroll(ScrollGesture gesture) {}

	// Pinch: begin, each move, one finger lifted, cancelled.
	public void onPinchBegin() {}
	public void updatePinch(PinchTracker gesture) {}
	public void startPinch(PinchTracker gesture) {}
	public void cancelPinch(PinchTracker gesture) {}

	// Two fingers dragged together.
	public void onTwoFingerScrollStart() {}
	public void updateRotate(RotateTracker gesture) {}

	public void onLongTap() {}
	public void onThreeFingerTap() {}
}
