package urls;

/**
 * URL building that the shrinker outlined from its callers.
 */
public final class UrlBuilder {
	private UrlBuilder() {}

	/** Appends the port and the path to "scheme://host:", e.g. ("/Jedi", 443, "http://h:") gives "http://h:443/Jedi". */
	public static String finish(String path, int port, StringBuilder builder) {
		return builder.append(port).append(path).toString();
	}
}
