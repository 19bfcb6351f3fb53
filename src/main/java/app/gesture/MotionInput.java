package app.gesture;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**<p>A multi-touch motion.</p>
 */
public final class MotionInput {
		
	public GestureOwner owner;
	
	public DisplayMetrics metrics;
	
	public long eventTime;
	
	public long previousTime;
	
	public int action;
	
	public int buttonState;
	
	public int pointerCount;

	// Wheel steps of a scroll event (vertical axis).
	public int scroll;
	
	// The buttons pressed: 1 primary, 2 secondary or the stylus button, 4 tertiary.
	public int pointerId;
	
	public Pointer currentPointer;
	
	public Pointer[] pointers;

	// Number of pressed buttons among the lowest ten bits.
	public final int countButtons() {
		// Each mask bit is shifted down to bit 0, so each adds 0 or 1. For example, primary plus
		// secondary gives 2.
		return (buttonState & MotionEvent.BUTTON_PRIMARY) +
			((buttonState & MotionEvent.BUTTON_SECONDARY) >> 1) +
			((buttonState & MotionEvent.BUTTON_TERTIARY) >> 2) +
			((buttonState & MotionEvent.BUTTON_BACK) >> 3) +
			((buttonState & MotionEvent.BUTTON_FORWARD) >> 4) +
			((buttonState & 0x00000020) >> 5) +
			((buttonState & 0x00000040) >> 6) +
			((buttonState & 0x00000080) >> 7) +
			((buttonState & 0x00000100) >> 8) +
			((buttonState & 0x00000200) >> 9);
	}
	

	public final int getX() {
		// With no current pointer the position reads as 0.
		return currentPointer == null ? 0 : currentPointer.x;
	}

	public final int getY() {
		return currentPointer == null ? 0 : currentPointer.y;
	}
	
	/**
	 * True when the raw position lies strictly inside a square of the given distance in inches
	 * around the origin. For example, 0.1 at 320 dpi gives 32 px, so |rawX| < 32. A distance of 0
	 * always gives false.
	 */
	public final boolean isNear(float distance) {
		int distanceInPixels = (int)(distance * metrics.xdpi);
		int rawX = currentPointer == null ? 0 : currentPointer.rawX;
		int rawY = currentPointer == null ? 0 : currentPointer.rawY;
		return -distanceInPixels < rawX && rawX < distanceInPixels
			&& -distanceInPixels < rawY && rawY < distanceInPixels;
	}
	
	/**
	 * Compares the previous event's time, not eventTime.
	 */
	public final boolean isAfter(long l) {
		return previousTime < l;
	}
	
	public final boolean isDown() {
		return action == MotionEvent.ACTION_DOWN;
	}
	
	public final boolean isHoverEnter() {
		return action == MotionEvent.ACTION_HOVER_ENTER;
	}
	
	public final boolean isHoverExit() {
		return action == MotionEvent.ACTION_HOVER_EXIT;
	}
	
	public final boolean isHoverMove() {
		return action == MotionEvent.ACTION_HOVER_MOVE;
	}

	public final boolean isUp() {
		return action == MotionEvent.ACTION_UP;
	}

	public final boolean isMove() {
		return action == MotionEvent.ACTION_MOVE;
	}
	
	// True if at least one active pointer exists and all active pointers are of the given tool type.
	public final boolean allPointersHaveKind(int kind) {
		// An empty array, or one with every id at -1, gives false. The array and its entries must
		// be non-null.
		boolean found = false;
		for(int i = 0; i < pointers.length; i++) {
			if(pointers[i].id == -1)
				continue;
		
			if(pointers[i].toolType != kind)
				return false;
			else
				found = true;
		}
		return found;
	}

}
