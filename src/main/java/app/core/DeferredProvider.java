/*
 * Wraps a Provider whose delegate may still be the shared UNINITIALIZED sentinel. registerCallback
 * hands a set delegate to the listener at once, and otherwise chains the listener into the
 * listener field under the object's lock.
 */
package app.core;

import io.sentry.android.replay.capture.c_2;

import app.provider.DeferredComponent;
import app.provider.Provider;

public final class DeferredProvider implements Provider {
	public static final c_2 CACHE = new c_2(16);
	public static final SentinelProvider UNINITIALIZED = new SentinelProvider(1);

	public volatile Provider delegate;

	public DeferredComponent listener;

	public DeferredProvider(c_2 listener, Provider delegate) {
		this.listener = listener;
		this.delegate = delegate;
	}

	public final void registerCallback(DeferredComponent listener) {
		Provider provider = delegate;
		if (provider == UNINITIALIZED) {
			synchronized (this) {
				provider = delegate;
				if (provider == UNINITIALIZED) {
					// Chain the new listener after the current ones until the delegate is set.
					DeferredComponent curListener = this.listener;
					this.listener = new external.sdk.pendo.io.mozilla.javascript.optimizer.a_2(12, curListener, listener);
					provider = null;
				}
			}

			// A null here means the listener was chained; a non-null value means the delegate was
			// set between the two checks, so the listener runs now, outside the lock.
			if (provider != null) {
				listener.handle(provider);
			}

		} else {
			listener.handle(provider);
		}
	}

	@Override
	public final Object get() {
		return delegate.get();
	}
}
