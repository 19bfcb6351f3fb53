/*
 * Backs preference screens with three SharedPreferences stores and routes each key by whether it
 * appears in one of two fixed key lists. Listed keys go to primaryPreferences or
 * secondaryPreferences, and all other keys go to the default store. The constructor does not set
 * the primary and secondary fields. While one of them is null, reads for its keys log a warning
 * and return the caller's default, and writes or removals log an error and are dropped.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceManager;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlinx.coroutines.CoroutineScope;

import app.logging.FlowGlobals;
import app.logging.LogHelper;

import com.rallaro.R;

public final class SettingsDataStore extends PreferenceDataStore {
    public final Context context;
    public final SharedPreferences defaultPreferences;
    /**
     * Resolved once from resources; primaryKeys is checked first, so a key listed in both arrays
     * would route to primaryPreferences.
     */
    public final String[] primaryKeys;
    public SharedPreferences primaryPreferences;
    public final String[] secondaryKeys;
    public SharedPreferences secondaryPreferences;

    public SettingsDataStore(Context context) {
        this.context = context;
        this.primaryKeys = new String[]{context.getString(R.string.KEY_PREF_SHOWOFFLINE_CHECKBOX), context.getString(R.string.KEY_PREF_APP_LOCK_CHECKBOX), context.getString(R.string.KEY_PREF_APP_LOCK_EV), context.getString(R.string.KEY_PREF_APP_LOCK_IV), context.getString(R.string.KEY_PREF_RECENT_ACTIONS_SHORTCUTS), context.getString(R.string.KEY_PREF_MOUSE_MODE), context.getString(R.string.KEY_LAST_WRAPUP_FEEDBACK_TIMESTAMP), context.getString(R.string.KEY_PREF_ENABLE_BIOMETRIC_CHECKBOX), context.getString(R.string.KEY_PREF_ROLL_BACK_TO_URSA), context.getString(R.string.KEY_PREF_SAVE_PASSWORD)};
        this.secondaryKeys = new String[]{context.getString(R.string.KEY_PREF_MOUSE_SIZE), context.getString(R.string.KEY_PREF_MONITORS)};
        this.defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With readAgain false, PreferenceManager applies the XML defaults only if it has not
        // recorded doing so before, and even then it keeps values that already exist.
        PreferenceManager.setDefaultValues(context, R.xml.default_global_settings, false);
    }

    /**
     * A null key skips the lookup and returns defaultValue without logging.
     */
    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        if (key != null) {
            SharedPreferences preferences = getPreferencesFor(key);
            if (preferences != null) {
                return preferences.getBoolean(key, defaultValue);
            }
            CoroutineScope scope = FlowGlobals.scope;
            LogHelper.warning("SettingsDataStore", "Returning default Boolean value for " + key + " key because specific preferences isn't available at this moment.");
        }
        return defaultValue;
    }

    /**
     * Returns null for a listed key whose store has not been assigned. Unlisted keys fall back to
     * defaultPreferences, which is set in the constructor. Example: the mouse-size key string
     * routes to secondaryPreferences.
     */
    public final SharedPreferences getPreferencesFor(String key) {
        SharedPreferences sharedPreferences = this.defaultPreferences;
        if (ArraysKt.contains(this.primaryKeys, key)) {
            return this.primaryPreferences;
        }
        return ArraysKt.contains(this.secondaryKeys, key) ? this.secondaryPreferences : sharedPreferences;
    }

    /**
     * If the store exists but getString yields null, for example for an absent key with a null
     * defaultValue, control falls through to the warning, so it can log even when the store is
     * present.
     */
    @Override
    public final String getString(String key, String defaultValue) {
        if (key != null) {
            SharedPreferences preferences = getPreferencesFor(key);
            if (preferences != null) {
                String string = preferences.getString(key, defaultValue);
                if (string != null) {
                    return string;
                }
            }
            CoroutineScope scope = FlowGlobals.scope;
            LogHelper.warning("SettingsDataStore", "Returning default String value for " + key + " key because specific preferences isn't available at this moment.");
        }
        return defaultValue;
    }

    /**
     * The write is asynchronous through apply(). The chain of null checks only decides whether
     * unit gets set, and a null unit means the write was skipped and is logged as an error.
     */
    @Override
    public final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor updated;
        SharedPreferences.Editor editor;
        if (key == null) {
            return;
        }
        SharedPreferences preferences = getPreferencesFor(key);
        Unit unit = null;
        if (preferences != null && (editor = preferences.edit()) != null && (updated = editor.putBoolean(key, value)) != null) {
            updated.apply();
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            CoroutineScope scope = FlowGlobals.scope;
            LogHelper.logError("SettingsDataStore", "Cannot store Boolean value for " + key + " key because specific preferences isn't available at this moment.", null);
        }
    }

    @Override
    public final void putString(String key, String value) {
        SharedPreferences.Editor updated;
        SharedPreferences.Editor editor;
        if (key == null) {
            return;
        }
        SharedPreferences preferences = getPreferencesFor(key);
        Unit unit = null;
        if (preferences != null && (editor = preferences.edit()) != null && (updated = editor.putString(key, value)) != null) {
            updated.apply();
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            CoroutineScope scope = FlowGlobals.scope;
            LogHelper.logError("SettingsDataStore", "Cannot store String value for " + key + " key because specific preferences isn't available at this moment.", null);
        }
    }

    /**
     * Uses the same routing and logging as the put methods, but deletes the key from the store it
     * routes to.
     */
    public final void remove(String key) {
        SharedPreferences.Editor updated;
        SharedPreferences.Editor editor;
        if (key == null) {
            return;
        }
        SharedPreferences preferences = getPreferencesFor(key);
        Unit unit = null;
        if (preferences != null && (editor = preferences.edit()) != null && (updated = editor.remove(key)) != null) {
            updated.apply();
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            CoroutineScope scope = FlowGlobals.scope;
            LogHelper.logError("SettingsDataStore", "Cannot remove value for " + key + " key because specific preferences isn't available at this moment.", null);
        }
    }
}
