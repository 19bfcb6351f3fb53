package app.gesture;

/**
 * A recognizer: a state machine over MotionInput. State 0 is idle; each recognizer gives the other
 * states their meaning.
 */
public abstract class GestureBase {
	public int state;

	// Hover events go only to recognizers that ask for them.
	public boolean accepts(MotionInput motion) {
		return !(motion.isHoverEnter() || motion.isHoverMove() || motion.isHoverExit());
	}

	public abstract boolean recognize(MotionInput motion);

	public void reset() {
		state = 0;
	}
}
