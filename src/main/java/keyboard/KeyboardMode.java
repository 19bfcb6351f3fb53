package keyboard;

/**
 * Name matching of the session protocol: command and agent names match regardless of case.
 */
public final class KeyboardMode {
	private KeyboardMode() {}

	public static boolean matches(String name, String expected) {
		return name != null && name.equalsIgnoreCase(expected);
	}
}
