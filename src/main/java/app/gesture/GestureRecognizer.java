package app.gesture;

import android.view.MotionEvent;

/**
 * A double click or double tap: mouse for variant 0, stylus for variant 1, finger otherwise. Two
 * presses at the same spot (within 0.15 inch), each released within 500 ms, the second down
 * within 300 ms of the first release. x, y and button are those of the first press.
 */
public final class GestureRecognizer extends GestureBase {
	public int x;
	public int y;
	public int button;
	public long downTime;
	public long upTime;
	public GestureOwner owner;
	public final int variant;

	public GestureRecognizer(int variant) {
		this.variant = variant;
	}

	@Override
	public final boolean recognize(MotionInput event) {
		int kind = variant == 0 ? MotionEvent.TOOL_TYPE_MOUSE
			: variant == 1 ? MotionEvent.TOOL_TYPE_STYLUS : MotionEvent.TOOL_TYPE_FINGER;
		if (!event.allPointersHaveKind(kind)) {
			reset();
			return false;
		}
		int slop = (int) (event.metrics.xdpi * 0.15F);
		boolean near = Math.abs(event.getX() - x) < slop && Math.abs(event.getY() - y) < slop;
		switch (state) {
		case 1:
		case 3:
			if (event.isMove() && event.countButtons() == 1 && near)
				return true;
			if (event.isUp() && event.countButtons() == 0 && event.eventTime < downTime + 500L) {
				upTime = event.eventTime;
				state = state == 1 ? 2 : 4;
				if (state == 4)
					owner.controller.onGestureRecognized();
				return true;
			}
			state = 0;
			return true;
		case 2:
			if (event.isDown() && event.countButtons() == 1 && near && event.eventTime < upTime + 300L) {
				downTime = event.eventTime;
				state = 3;
				return true;
			}
			state = 0;
			// A down that does not complete the pair may start a new one.
			return recognize(event);
		default:
			if (event.isDown() && event.countButtons() == 1) {
				x = event.getX();
				y = event.getY();
				button = event.pointerId;
				downTime = event.eventTime;
				state = 1;
			} else {
				state = 0;
			}
			return true;
		}
	}
}
