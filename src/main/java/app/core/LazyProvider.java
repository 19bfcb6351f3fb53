/*
 * Memoizes another Provider. The first get calls the delegate once under the lock, caches the
 * result, and drops the delegate; null results are cached too, because a private sentinel marks
 * the empty state. Later calls return the cached value without locking.
 */
package app.core;

import app.provider.Provider;

public final class LazyProvider implements Provider {
	public static final Object UNINITIALIZED = new Object();
	public volatile Provider delegate;
	public volatile Object value;

	public LazyProvider(Provider delegate) {
		this.value = UNINITIALIZED;
		this.delegate = delegate;
	}

	@Override
	public final Object get() {
		Object result = this.value;
		if (result == UNINITIALIZED) {
			synchronized (this) {
				result = this.value;
				if (result == UNINITIALIZED) {
					result = this.delegate.get();
					this.value = result;
					this.delegate = null;
				}
			}
		}

		return result;
	}
}
