package store;

import core.SessionConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

/**
 * The Jedi session variables as one agent sees them. allVars holds what the comm server last
 * reported; ownVars what this agent set under its prefix (its agent id, e.g. "agent2"), and
 * masterVars the "master." variables it sets once it is the session master (trackMaster). The
 * agent sends ownVars (and masterVars when master) with every poll.
 */
public final class SettingsStore {
	public final SessionConfig config;
	public String prefix;
	public final PropertyMap allVars = new PropertyMap();
	public final PropertyMap ownVars = new PropertyMap();
	public PropertyMap masterVars = new PropertyMap();
	public final PropertyMap defaults = new PropertyMap();
	public boolean trackMaster;
	/** Decrypts the variables that arrive encrypted; none is set by default. */
	public Object encryptionFilter;

	public SettingsStore(SessionConfig config) {
		this.config = config;
	}

	public void putDefault(String section, String key, String value) {
		defaults.put(section + "." + key, value);
	}

	/** The value of section.key: the agent's own setting first, then the server's, then the default, else "". */
	public String get(String section, String key) {
		String name = section + "." + key;
		String value = null;
		if (trackMaster && name.startsWith("master.")) value = masterVars.getValue(name);
		if (value == null) value = ownVars.getValue(name);
		if (value == null) value = allVars.getValue(name);
		if (value == null) value = defaults.getValue(name);
		return value == null ? "" : value;
	}

	/** Sets key under this agent's prefix. */
	public void set(String key, String value) {
		ownVars.put(prefix + "." + key, value);
	}

	public void setMaster(String key, String value) {
		masterVars.put("master." + key, value);
	}

	/** What the agent sends: name=value pairs, url-encoded, joined by '&'. */
	public String toQueryString() {
		StringBuilder query = new StringBuilder();
		append(query, ownVars);
		if (trackMaster) append(query, masterVars);
		return query.toString();
	}

	private static void append(StringBuilder query, PropertyMap vars) {
		for (Enumeration<String> e = vars.keys(); e.hasMoreElements(); ) {
			String name = e.nextElement();
			if (query.length() > 0) query.append('&');
			try {
				query.append(name).append('=').append(URLEncoder.encode(vars.getValue(name), "UTF-8"));
			} catch (UnsupportedEncodingException impossible) {
				throw new AssertionError(impossible);
			}
		}
	}

	/** The agent's own state as set here and as the server last reported it, for the log. */
	public String describe() {
		String name = prefix + ".state";
		return name + " set " + ownVars.getValue(name) + ", reported " + allVars.getValue(name);
	}
}
