package app.gesture;

/**
 * A recognizer that waits for a timeout, as GestureState, under the name the long-tap recognizer uses.
 */
public abstract class TimedGestureBase extends GestureState {
}
