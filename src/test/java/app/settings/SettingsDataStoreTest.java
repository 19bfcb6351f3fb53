/*
 * Checks how SettingsDataStore routes preference keys. Ordinary keys go to the app's default
 * SharedPreferences, the app-lock key goes only to whatever store is assigned to
 * primaryPreferences, and the mouse-size key goes only to the one assigned to
 * secondaryPreferences. A single test moves the store through its states in order: unbound, then
 * bound to an account store, then also bound to a session store. After each write it reads the
 * backing SharedPreferences directly.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import com.rallaro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsDataStoreTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void accountKeysNeedTheAccountStoreAndOtherKeysGoToTheDefaultStore() {
        // A new store has neither primaryPreferences nor secondaryPreferences assigned, so every
        // write before the account store is bound exercises the unbound case.
        SettingsDataStore store = new SettingsDataStore(context);
        String appLock = context.getString(R.string.KEY_PREF_APP_LOCK_CHECKBOX);
        String blanking = context.getString(R.string.KEY_PREF_SCREEN_BLANKING);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);

        // The default store is seeded from default_global_settings.
        assertTrue(defaults.contains(blanking));
        store.putBoolean(blanking, true);
        assertTrue(defaults.getBoolean(blanking, false));

        // No account bound: the app-lock switch is neither stored nor read from the default store.
        store.putBoolean(appLock, true);
        // Both checks are needed: this one shows the write did not fall through to the default
        // store, and the next shows a read with no account store returns the caller's default
        // false.
        assertFalse(defaults.contains(appLock));
        assertFalse(store.getBoolean(appLock, false));

        // Bound to the account's store, the same key lands there.
        SharedPreferences account = context.getSharedPreferences("PolarisPreferences", Context.MODE_PRIVATE);
        // Assigning the field directly binds the account store, and from here app-lock writes,
        // reads and removals go to it.
        store.primaryPreferences = account;
        store.putBoolean(appLock, true);
        assertTrue(account.getBoolean(appLock, false));
        assertTrue(store.getBoolean(appLock, false));
        // remove goes to the same bound store, so the key disappears from the account preferences.
        store.remove(appLock);
        assertFalse(account.contains(appLock));

        // Remote-control sizes go to the per-session store only.
        String mouseSize = context.getString(R.string.KEY_PREF_MOUSE_SIZE);
        store.putString(mouseSize, "2");
        // With no session store bound the put is dropped, so get returns the supplied default "1"
        // rather than the "2" just written.
        assertEquals("1", store.getString(mouseSize, "1"));
        SharedPreferences session = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        store.secondaryPreferences = session;
        store.putString(mouseSize, "2");
        assertEquals("2", session.getString(mouseSize, null));
        // The mouse size must not reach the account store even though one is bound.
        assertFalse(account.contains(mouseSize));
    }
}
