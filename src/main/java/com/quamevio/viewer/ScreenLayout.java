package com.quamevio.viewer;

/**
 * Pans and zooms the remote screen's view through the screen's renderer. View coordinates are
 * host coordinates times the scale plus the translation.
 */
public final class ScreenLayout {
	public final JediScreen screen;

	public ScreenLayout(JediScreen screen) {
		this.screen = screen;
	}

	public final void panBy(int dx, int dy) {
		OpenGLRenderer renderer = screen.renderer;
		renderer.setTransformation(renderer.getTranslateX() + dx, renderer.getTranslateY() + dy, renderer.getScaleFactor());
	}

	// The view point (x, y) stays where it is while the scale changes by factor.
	public final void zoomBy(int x, int y, float factor) {
		OpenGLRenderer renderer = screen.renderer;
		float tx = x - (x - renderer.getTranslateX()) * factor;
		float ty = y - (y - renderer.getTranslateY()) * factor;
		renderer.setTransformation(tx, ty, renderer.getScaleFactor() * factor);
	}

	// Brings the view back within its limits once a pan or zoom is over.
	public final void settle() {
		screen.renderer.snapToTransformationConstraints(true);
	}
}
