package app.gesture;

/**
 * The owner the recognizers report to: it leads to the GestureController that feeds them.
 */
public final class GestureOwner {
	public final GestureController controller;

	public GestureOwner(GestureController controller) {
		this.controller = controller;
	}
}
