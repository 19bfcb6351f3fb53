/*
 * Builds SettingsData from a JSON object with a LogoutHandler supplied, and may throw
 * JSONException.
 */
package app.settings2;

import logout.LogoutHandler;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsParser {

    SettingsData parse(LogoutHandler logoutHandler, JSONObject json) throws JSONException;
}
