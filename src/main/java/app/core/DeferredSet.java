/*
 * Collects providers and exposes their values as one set. Providers added before the first get
 * wait in pendingSets; that get builds a concurrent set, resolves each waiting provider into it
 * and drops pendingSets. After that, add resolves a provider at once, and get returns a read-only
 * view in which duplicate values collapse.
 */
package app.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.provider.Provider;

public final class DeferredSet implements Provider {
	public volatile Set pendingSets = new HashSet();
	public volatile Set set;

	private synchronized void updateSet() {
		for (Provider provider : (Set<Provider>) pendingSets) {
			set.add(provider.get());
		}

		pendingSets = null;
	}

	public synchronized void add(Provider provider) {
		if (set == null) {
			pendingSets.add(provider);
		} else {
			set.add(provider.get());
		}
	}

	@Override
	public final Object get() {
		if (set == null) {
			synchronized (this) {
				if (set == null) {
					set = Collections.newSetFromMap(new ConcurrentHashMap());
					updateSet();
				}
			}
		}

		return Collections.unmodifiableSet(set);
	}
}
