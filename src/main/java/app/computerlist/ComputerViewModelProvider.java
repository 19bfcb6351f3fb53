/*
 * Supplies a new RemoteControlInputController on every get call, built from the SessionManager
 * that the owner's sessionManager provider returns.
 */
package app.computerlist;

import app.inject.ScopedProvider;
import app.keyboard.RemoteControlInputController;
import app.session3.SessionManager;

public final class ComputerViewModelProvider implements ScopedProvider {
	public final AppComponent owner;

	public ComputerViewModelProvider(AppComponent owner) {
		this.owner = owner;
	}

	@Override
	public final Object get() {
		return new RemoteControlInputController((SessionManager) owner.sessionManager.get());
	}
}
