package app.gesture;

/**
 * The owner the long-tap recognizer reports to: it leads to the GestureController that feeds it.
 */
public final class ListHost {
	public final GestureController controller;

	public ListHost(GestureController controller) {
		this.controller = controller;
	}
}
