package fa;

/**
 * A provider that returns a single instance which may not be {@code null}. The
 * {@link #get()} method will never return null.
 */
public final class c_2 implements b_2, ea.a_2 {

	/**
	 * Throws NullPointerException on null, which is what lets get promise a non-null result.
	 */
	public static c_2 a(Object instance) {
		if (instance == null) {
			throw new NullPointerException("instance cannot be null");
		}
		return new c_2(instance);
	}

	public final Object a;

	public c_2(Object instance) {
		this.a = instance;
	}

	/**
	 * Returns the held instance.
	 */
	@Override
	public Object get() {
		return a;
	}
}
