package wa;

import com.quamevio.viewer.JediScreen;
import com.quamevio.viewer.OpenGLRenderer;
import com.quamevio.viewer.Vector3;

/**
 * The screen's link to the view it is shown in (kind 7, made by JediScreen$1): input events are
 * mapped through screen's renderer, and the zoom mode keeps its transforms here (posX, posY =
 * translation, posZ = scale).
 */
public final class BiometricHelper {
	public final int kind;
	public Object screen;
	/** The transform the zoom mode returns to when idle. */
	public final Vector3 zoomTarget = new Vector3();
	/** Scratch for readTransform. */
	public final Vector3 current = new Vector3();
	/** The unzoomed transform. */
	public final Vector3 defaultState = new Vector3();

	public BiometricHelper(int kind) {
		this.kind = kind;
		zoomTarget.posZ = 1f;
		defaultState.posZ = 1f;
	}

	/** Reads the renderer's present translation and scale into out. */
	public final void readTransform(Vector3 out) {
		OpenGLRenderer renderer = ((JediScreen) screen).renderer;
		out.posX = renderer.getTranslateX();
		out.posY = renderer.getTranslateY();
		out.posZ = renderer.getScaleFactor();
	}

	/** Makes state the transform the zoom mode returns to. */
	public final void setState(Vector3 state) {
		zoomTarget.posX = state.posX;
		zoomTarget.posY = state.posY;
		zoomTarget.posZ = state.posZ;
	}
}
