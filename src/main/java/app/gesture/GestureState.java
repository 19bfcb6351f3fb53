package app.gesture;

import android.os.Handler;
import android.os.Looper;
import com.quamevio.viewer.MessageCallback;

/**
 * A recognizer that waits: scheduleTimeout posts one message on the main looper, and onTimeout
 * runs when it arrives (unless rescheduled or reset first).
 */
public abstract class GestureState extends GestureBase {
	public final Handler timeoutHandler = new Handler(Looper.getMainLooper(), new MessageCallback(this, 2));

	public final void scheduleTimeout(long delayMillis) {
		timeoutHandler.removeMessages(0);
		timeoutHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	public final void handleTimeout() {
		onTimeout();
	}

	public abstract void onTimeout();

	// The name the three-finger-tap tracker gives its recognize step.
	public boolean process(MotionInput motion) {
		return recognize(motion);
	}

	public void cancel() {
		reset();
	}

	@Override
	public void reset() {
		timeoutHandler.removeMessages(0);
		super.reset();
	}
}
