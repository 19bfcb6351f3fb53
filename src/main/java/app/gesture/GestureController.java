/*
 * Turns each Android MotionEvent into one shared MotionInput, hands it to the listener, and then
 * hands it to the recognizers. While activeMode is set, only that recognizer sees events.
 * Otherwise the recognizers are tried in array order until one of them sets activeMode.
 * onGestureRecognized, also reached through notifyListeners, scans every recognizer by state and
 * confirms, completes or reports each one it finds in a recognized state. It makes the pinch or
 * rotate tracker the active mode, and setActiveMode resets every other recognizer.
 */
package app.gesture;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import input.KeyboardMode;

/**
 * Feeds each motion event to the recognizers and reports what they recognize to the listener.
 * While a gesture is active (a drag, pinch or two-finger scroll in progress) only it gets events.
 */
public final class GestureController {
	public final DisplayMetrics metrics;
	public final KeyboardMode listener;
	public final GestureOwner owner = new GestureOwner(this);
	public final MotionInput input = new MotionInput();
	public final TapGesture touchHoldDragMode = new TapGesture(0);
	public final TapGesture stylusHoldDragMode = new TapGesture(1);
	public final DragGesture mouseHoverDragMode = new DragGesture(0);
	public final DragGesture stylusHoverDragMode = new DragGesture(1);
	public final HoldGesture mouseDragMode = new HoldGesture(0);
	public final HoldGesture stylusDragMode = new HoldGesture(1);
	public final HoldGesture touchDragMode = new HoldGesture(2);
	public final PressGesture touchPress = new PressGesture(0);
	public final PressGesture stylusPress = new PressGesture(1);
	public final SwipeTracker mouseSwipeTracker = new SwipeTracker(0);
	public final SwipeTracker stylusSwipeTracker = new SwipeTracker(1);
	public final SwipeTracker fingerSwipeTracker = new SwipeTracker(2);
	public final GestureRecognizer mouseDoubleClick = new GestureRecognizer(0);
	public final GestureRecognizer stylusDoubleTap = new GestureRecognizer(1);
	public final GestureRecognizer fingerDoubleTap = new GestureRecognizer(2);
	public final DoubleTapTracker twoFingerTap = new DoubleTapTracker();
	public final PinchTracker pinchTracker = new PinchTracker();
	public final RotateTracker rotateTracker = new RotateTracker();
	public final ScrollGesture scrollGesture = new ScrollGesture();
	public final FlingGesture longTapMode = new FlingGesture();
	public final FlingTracker threeFingerTapTracker = new FlingTracker(1);
	/**
	 * Array order is the priority while no gesture is active: earlier recognizers see each event
	 * first, and once one sets activeMode the rest skip that event.
	 */
	public final GestureBase[] recognizers = {longTapMode, threeFingerTapTracker, touchHoldDragMode, stylusHoldDragMode, mouseHoverDragMode,
		stylusHoverDragMode, mouseDragMode, stylusDragMode, touchDragMode, touchPress, stylusPress,
		mouseSwipeTracker, stylusSwipeTracker, fingerSwipeTracker, mouseDoubleClick, stylusDoubleTap,
		fingerDoubleTap, twoFingerTap, pinchTracker, rotateTracker, scrollGesture};
	public GestureBase activeMode;
	// The long-tap and three-finger-tap recognizers reach the listener as host, through their own owners.
	public final KeyboardMode host;

	public GestureController(DisplayMetrics metrics, KeyboardMode listener) {
		this.metrics = metrics;
		this.listener = listener;
		this.host = listener;
		// Only these two recognizers get hosts of their own; every other one shares the single
		// owner.
		longTapMode.controller = new ListHost(this);
		threeFingerTapTracker.owner = new PanelHost(this);
		input.metrics = metrics;
		touchHoldDragMode.owner = stylusHoldDragMode.owner = owner;
		mouseHoverDragMode.owner = stylusHoverDragMode.owner = owner;
		mouseDragMode.owner = stylusDragMode.owner = touchDragMode.owner = owner;
		touchPress.owner = stylusPress.owner = owner;
		mouseSwipeTracker.owner = stylusSwipeTracker.owner = fingerSwipeTracker.owner = owner;
		mouseDoubleClick.owner = stylusDoubleTap.owner = fingerDoubleTap.owner = owner;
		twoFingerTap.owner = pinchTracker.owner = rotateTracker.owner = scrollGesture.owner = owner;
	}

	/**
	 * Activating a gesture resets all the others, so they start afresh when it ends.
	 */
	public static void setActiveMode(GestureController controller, GestureBase mode) {
		// Passing null ends the active gesture without resetting any recognizer.
		controller.activeMode = mode;
		if (mode != null) {
			for (GestureBase other : controller.recognizers) {
				if (other != mode)
					other.reset();
			}
		}
	}

	public static void setCurrentGestureTracker(GestureController controller, GestureBase tracker) {
		setActiveMode(controller, tracker);
	}

	public final void notifyListeners() {
		onGestureRecognized();
	}

	public final boolean onMotionEvent(MotionEvent event) {
		MotionInput in = input;
		int masked = event.getActionMasked();
		int index = event.getActionIndex();
		boolean lift = masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_POINTER_UP
			|| masked == MotionEvent.ACTION_CANCEL;
		boolean contact = lift || masked == MotionEvent.ACTION_DOWN || masked == MotionEvent.ACTION_POINTER_DOWN
			|| masked == MotionEvent.ACTION_MOVE;
		// A second finger's down and up count as down and up; buttonState then tells how many are pressed.
		in.action = masked == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN
			: lift ? MotionEvent.ACTION_UP : masked;
		// previousTime becomes the gap since the previous event; for example, an event at 1016 ms
		// after one at 1000 ms gives 16.
		in.previousTime = event.getEventTime() - in.eventTime;
		in.eventTime = event.getEventTime();
		in.pointerCount = event.getPointerCount();
		in.scroll = (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL);
		// pointerId carries the pressed buttons: 1 primary, 2 secondary (or the stylus button), 4 tertiary.
		int buttons = event.getButtonState();
		// A stylus primary button is also reported as the secondary button; for example, a button
		// state of 0x20 becomes 0x22.
		in.pointerId = (buttons & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0 ? buttons | MotionEvent.BUTTON_SECONDARY : buttons;
		in.pointers = new Pointer[in.pointerCount];
		in.buttonState = 0;
		for (int i = 0; i < in.pointerCount; i++) {
			Pointer p = new Pointer();
			p.id = event.getPointerId(i);
			p.x = (int) event.getX(i);
			p.y = (int) event.getY(i);
			// rawX and rawY are offsets from the first pointer, so pointer 0 always gets 0, 0. For
			// example, fingers at x 100 and 250 give rawX values of 0 and 150.
			p.rawX = p.x - (int) event.getX(0);
			p.rawY = p.y - (int) event.getY(0);
			p.toolType = event.getToolType(i);
			in.pointers[i] = p;
			// Bit i is set for each pointer still touching. On a lift, the lifting pointer's bit
			// stays clear, and pointers past the tenth are not counted. For example, the second of
			// two fingers lifting (index 1) leaves 0b01.
			if (contact && !(lift && i == index) && i < 10)
				in.buttonState |= 1 << i;
		}
		// The pointer that the action refers to, with its index clamped to the last pointer.
		in.currentPointer = in.pointers.length == 0 ? null : in.pointers[Math.min(index, in.pointers.length - 1)];
		listener.onMotionEvent(in);
		// An active gesture takes the event alone, even when it does not accept it, and the method
		// returns true either way.
		if (activeMode != null) {
			if (activeMode.accepts(in))
				activeMode.recognize(in);
			return true;
		}
		for (GestureBase recognizer : recognizers) {
			// A recognizer earlier in this loop may have set activeMode during its recognize call;
			// this check keeps later recognizers from seeing the same event.
			if (activeMode != null)
				break;
			if (recognizer.accepts(in))
				recognizer.recognize(in);
		}
		return true;
	}

	/**
	 * Called by a recognizer that reached its recognized state: the gesture starts or is reported.
	 */
	public final void onGestureRecognized() {
		for (GestureBase g : recognizers) {
			if (g == longTapMode && (g.state == 3 || g.state == 4)) {
				longTapMode.resume();
			} else if (g == threeFingerTapTracker && g.state == 7) {
				threeFingerTapTracker.tapComplete();
			} else if (g instanceof TapGesture && g.state == 2) {
				((TapGesture) g).confirm();
			} else if (g instanceof DragGesture && g.state == 2) {
				((DragGesture) g).confirm();
			} else if (g instanceof HoldGesture && g.state == 2) {
				((HoldGesture) g).confirm();
			} else if (g instanceof SwipeTracker && (g.state == 3 || g.state == 4)) {
				((SwipeTracker) g).swipeComplete();
			} else if (g instanceof GestureRecognizer && g.state == 4) {
				GestureRecognizer click = (GestureRecognizer) g;
				// The state is reset to 0 before the listener is called, so each time the
				// recognizer reaches state 4 the click is reported once.
				click.state = 0;
				if (click == mouseDoubleClick)
					listener.onMouseDoubleClick(click);
				else if (click == stylusDoubleTap)
					listener.onStylusDoubleTap(click);
				else
					listener.onFingerDoubleTap(click);
			} else if (g == twoFingerTap && g.state == 5) {
				g.state = 0;
				listener.onTwoFingerTap(twoFingerTap);
			} else if (g == scrollGesture && g.state == 2) {
				listener.onScroll(scrollGesture);
			} else if (g == pinchTracker && g.state == 5) {
				// Activating the pinch resets every other recognizer, including rotate, so the
				// rotate branch cannot also fire later in this same loop. The pinch then moves
				// from state 5 to state 4, which this branch no longer matches.
				setActiveMode(this, pinchTracker);
				pinchTracker.state = 4;
				listener.onPinchBegin();
			} else if (g == rotateTracker && g.state == 4) {
				// The same hand-over as the pinch: once rotate is active, its state 4 becomes 3.
				setActiveMode(this, rotateTracker);
				rotateTracker.state = 3;
				listener.onTwoFingerScrollStart();
			}
		}
	}
}
