package app.gesture;

/**
 * The owner the three-finger-tap tracker reports to: it leads to the GestureController that feeds it.
 */
public final class PanelHost {
	public final GestureController controller;

	public PanelHost(GestureController controller) {
		this.controller = controller;
	}
}
