/*
 * Memoizes a ScopedProvider with double-checked locking. get reads the volatile instance without a
 * lock, and only while it still holds UNINITIALIZED enters a synchronized path that calls the
 * delegate once.
 */
package app.inject;

/**
 * Provider implementation that delegates to another provider and
 * caches a singleton instance.
 */
public final class SingletonProvider implements ScopedProvider {

	public static final Object UNINITIALIZED = new Object();

	public volatile ScopedProvider provider;

	public volatile Object instance;

	public static ScopedProvider of(final ScopedProvider delegate) {
		// Wrapping is idempotent: an existing SingletonProvider is returned as is rather than
		// nested.
		if (delegate instanceof SingletonProvider) return delegate;
		final SingletonProvider result = new SingletonProvider();
		result.instance = UNINITIALIZED;
		result.provider = delegate;
		return result;
	}

	@Override
	public Object get() {
		Object value = this.instance;
		if (value == UNINITIALIZED) {
			return getSynchronized();
		}
		return value;
	}

	private synchronized Object getSynchronized() {
		Object value = this.instance;
		Object uninitialized = UNINITIALIZED;
		if (value == uninitialized) {
			value = this.provider.get();
			Object current = this.instance;
			// The lock is reentrant, so a delegate that calls back into this get on the same
			// thread can store a value first. If the outer result then differs, the call fails.
			if (current != uninitialized && current != value) {
				throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + value + ". This is likely due to a circular dependency.");
			}
			this.instance = value;
			// Dropping the delegate after the first value is stored lets it be collected, because
			// it is never called again.
			this.provider = null;
		}
		return value;
	}
}
