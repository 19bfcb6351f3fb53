package core;

import util.TokenList;

import java.util.Vector;

/**
 * What a session store is set up with: the messenger token, the variable name endings (".state",
 * ".exitCause" ...) and the name prefixes ("commsrv.") the session client works with.
 */
public final class SessionConfig {
	public TokenList tokens;
	public Object keys;
	public Object prefixes;

	public void addKey(String key) {
		synchronized (keys) {
			((Vector) keys).addElement(key);
		}
	}
}
