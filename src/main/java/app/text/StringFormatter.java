package app.text;

/**
 * String building that the shrinker outlined from its callers.
 */
public final class StringFormatter {
	private StringFormatter() {}

	/** first, a, second, b: e.g. (7, 100, "session: ", " protocol: ") gives "session: 7 protocol: 100". */
	public static String concat(int a, int b, String first, String second) {
		return first + a + second + b;
	}
}
