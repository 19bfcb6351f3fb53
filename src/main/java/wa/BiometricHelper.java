package wa;

/**
 * The screen's link to the view it is shown in (kind 7, made by JediScreen$1): input events are
 * mapped through screen's renderer.
 */
public final class BiometricHelper {
	public final int kind;
	public Object screen;

	public BiometricHelper(int kind) {
		this.kind = kind;
	}
}
