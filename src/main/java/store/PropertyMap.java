/*
 * Wraps a Hashtable of full names to values: getValue returns null for an unknown name, and put
 * throws NullPointerException on a null name or value.
 */
package store;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Session variables by full name ("section.key"), e.g. "agent2.state" or "master.viewerType".
 */
public final class PropertyMap {
	private final Hashtable<String, String> values = new Hashtable<>();

	public String getValue(String name) {
		return values.get(name);
	}

	public void put(String name, String value) {
		values.put(name, value);
	}

	public boolean contains(String name) {
		return values.containsKey(name);
	}

	/**
	 * The enumeration follows the Hashtable's order, not insertion order.
	 */
	public Enumeration<String> keys() {
		return values.keys();
	}
}
