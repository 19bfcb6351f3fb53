package formatting;

/**
 * String building that the shrinker outlined from its callers.
 */
public final class StringFormatter {
	private StringFormatter() {}

	public static StringBuilder concatBuilder(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c);
	}
}
