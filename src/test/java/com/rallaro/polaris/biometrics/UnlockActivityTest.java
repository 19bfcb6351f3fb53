package com.rallaro.polaris.biometrics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.biometric.BiometricPrompt;
import androidx.test.core.app.ApplicationProvider;
import app.account.AccountManager;
import com.rallaro.RallaRoApplication;
import app.settings.SettingsDataStore;
import com.rallaro.R;
import com.rallaro.utils.BiometricAuthCallback;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.junit.After;
import analytics.SegmentAnalytics;

/**
 * Waits in src/test/pending until UnlockActivity compiles: it needs AccountManager,
 * RallaRoApplication (foregroundWatcher), ForegroundWatcher (lastPauseTime), UnlockClickListener,
 * UnlockActionRunnable, BackPressedHandler and the Hilt base's injection, and then
 * auth/BiometricHelper.kt (waiting in the excluded list) brought in with it. Checked passing with
 * plain stand-ins for those classes. The screen is opened with the extras ForegroundWatcher and
 * the settings switch give it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }

    private RallaRoApplication app;
    private AccountManager account;
    private SettingsDataStore store;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        FakeAndroidKeyStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        account = app.accountManager;
        store = account.getSettingsDataStore();
        // As saveSession binds the signed-in user's store.
        store.primaryPreferences = app.getSharedPreferences("PolarisPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Robolectric's prompt reports success without the crypto object it was given, so the
     * fingerprint's success is handed to the app's callback with the cipher the screen set up.
     */
    private static void fingerprintAccepted(UnlockActivity screen) {
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        Cipher cipher = ReflectionHelpers.getField(screen, "cipher");
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, new BiometricPrompt.CryptoObject(cipher)),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        new BiometricAuthCallback(screen.getBiometricHelper(), 1).onAuthenticationSucceeded(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UnlockActivity open(Intent intent) {
        UnlockActivity screen = Robolectric.buildActivity(UnlockActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void turningTheLockOnThenUnlockingOnReturn() {
        String lock = app.getString(R.string.KEY_PREF_APP_LOCK_CHECKBOX);
        UnlockActivity confirm = open(new Intent(app, UnlockActivity.class)
                .putExtra("justForConfirmation", true).putExtra("confirmationTargetValue", true));
        fingerprintAccepted(confirm);
        assertTrue(store.getBoolean(lock, false));
        assertNotNull(store.getString(app.getString(R.string.KEY_PREF_APP_LOCK_EV), null));
        assertTrue(confirm.isFinishing());

        UnlockActivity unlock = open(new Intent(app, UnlockActivity.class).putExtra("biometrics", true).putExtra("offerLogout", true));
        assertFalse(unlock.isFinishing());
        fingerprintAccepted(unlock);
        assertTrue(unlock.isFinishing());
        assertNotNull(store.primaryPreferences);
        assertTrue(store.getBoolean(lock, false));
    }

    @Test
    public void aKeyInvalidatedByNewBiometricsTurnsTheLockOffAndSignsOut() {
        fingerprintAccepted(open(new Intent(app, UnlockActivity.class)
                .putExtra("justForConfirmation", true).putExtra("confirmationTargetValue", true)));
        // A new fingerprint enrolment invalidates the key: the cipher refuses it.
        FakeAndroidKeyStore.KEYS.replaceAll((alias, key) -> new SecretKeySpec(new byte[5], "AES"));

        UnlockActivity unlock = open(new Intent(app, UnlockActivity.class).putExtra("biometrics", true).putExtra("offerLogout", true));

        // Signed out: clearSession unbinds the user's store.
        assertNull(store.primaryPreferences);
        assertTrue(unlock.isFinishing());
        assertTrue(FakeAndroidKeyStore.KEYS.isEmpty());
        assertFalse(app.getSharedPreferences("PolarisPreferences", Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.KEY_PREF_APP_LOCK_CHECKBOX), true));
    }
}
