/*
 * Opens the global settings activity under Robolectric and checks what its rows do. open idles the
 * main looper so the fragment added under the tag settingsFragmentTag exists, and row finds a
 * preference by the string resource that holds its key. Tests click rows and inspect the intents
 * started, the toasts, the dialogs and the static logging flag. Some first set a system property
 * or save a signed-in account.
 */
package com.rallaro.polaris.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import app.logging.FlowGlobals;
import com.rallaro.R;
import com.rallaro.RallaRoApplication;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import com.rallaro.polaris.biometrics.UnlockActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.After;
import analytics.SegmentAnalytics;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsActivityTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }

    /**
     * Preference keys are stored as string resources, so the resource id is resolved to its text
     * before the lookup.
     */
    public static Preference row(SettingsFragment settings, int key) {
        return settings.findPreference(settings.getString(key));
    }

    public static SettingsFragment open(GlobalSettingsActivity screen) {
        // Runs pending main-looper work, including the fragment transaction. Without it the tag
        // lookup may not find the fragment yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentByTag("settingsFragmentTag");
    }

    @Test
    public void versionRowTogglesFileLoggingOnFourTapsInARow() {
        SettingsFragment settings = open(Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get());
        Preference version = row(settings, R.string.KEY_PREF_VERSION);
        assertEquals("6.3.3533", version.getSummary());
        // The flag is static, so the test works from its current value. Three taps leave it, the
        // fourth flips it, and four more flip it back.
        boolean before = FlowGlobals.initialized;

        for (int i = 0; i < 3; i++) version.performClick();
        assertEquals(before, FlowGlobals.initialized);
        version.performClick();
        assertEquals(!before, FlowGlobals.initialized);
        // The toast follows the new state: it reads enabled when logging was off before the taps.
        assertEquals(settings.getString(before ? R.string.settings_full_log_disabled : R.string.settings_full_log_enabled),
                ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) version.performClick();
        assertEquals(before, FlowGlobals.initialized);
    }

    @Test
    public void privacyAndTermsRowsOpenTheirPages() {
        GlobalSettingsActivity screen = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        SettingsFragment settings = open(screen);

        row(settings, R.string.KEY_PREF_PP).performClick();
        // getNextStartedActivity removes the intent it returns, so each row's page is checked
        // right after that row's click.
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("https://www.vendor.example/company/legal/privacy"), privacy.getData());

        row(settings, R.string.KEY_PREF_TNC).performClick();
        assertEquals(Uri.parse("https://www.vendor.example/company/legal/terms-and-conditions"),
                shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void appLockSwitchAsksForTheFingerprintBeforeItChanges() {
        GlobalSettingsActivity screen = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        SettingsFragment settings = open(screen);
        SwitchPreference lock = (SwitchPreference) row(settings, R.string.KEY_PREF_APP_LOCK_CHECKBOX);
        assertFalse(lock.isChecked());

        // The click should not change the switch by itself. It starts UnlockActivity in
        // confirmation-only mode with true, the value the switch would move to.
        lock.performClick();

        Intent confirm = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(confirm.getBooleanExtra("justForConfirmation", false));
        assertTrue(confirm.getBooleanExtra("confirmationTargetValue", false));
    }

    @Test
    public void feedbackRowShowsTheSurveyOfALiveIntercept() {
        // The system property lists the general-feedback intercept as live. It is cleared in
        // finally, so later tests do not see it even when an assertion fails.
        System.setProperty("rallaro.qualtrics.intercepts", "SI_GENERAL_FEEDBACK");
        try {
            SettingsFragment settings = open(Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get());
            row(settings, R.string.KEY_PREF_SEND_FEEDBACK).performClick();

            AlertDialog survey = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(survey.isShowing());
            // The survey dialog's message is expected to be the intercept id string.
            assertEquals(settings.getString(R.string.QUALTRICS_GENERAL_FEEDBACK_INTERCEPT_ID), shadowOf(survey).getMessage().toString());
        } finally {
            System.clearProperty("rallaro.qualtrics.intercepts");
        }
    }

    @Test
    public void profileRowShowsTheSignedInAccount() {
        // Single quotes become double quotes, as in the message tests, to give the JSON claims of
        // the session token.
        String claims = ("{'sub':'u1','name':'Ann Lee','email':'ann@example.com','sessionId':'s1','companyId':'c1',"
                + "'capabilities':[],'planType':'paid','exp':4102444800,'g2p':{'memberKey':'m','membershipKey':'ms',"
                + "'accountKey':'a','isBeta':false,'isNetNewUser':false,'plan':{'isTrial':false,'isActive':true,"
                + "'pcLimit':5,'tier':'pro','description':'Pro','billingFrequency':'monthly'}}}").replace('\'', '"');
        RallaRoApplication app = ApplicationProvider.getApplicationContext();
        // The token takes the three-part dot form with the Base64 claims in the middle, and only
        // that part carries data.
        app.accountManager.saveSession("h." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + ".s", "r");

        SettingsFragment settings = open(Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get());

        // The profile views show the name and email from the saved claims.
        assertEquals("Ann Lee", ((TextView) settings.requireView().findViewById(R.id.name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) settings.requireView().findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void theOnboardingBalloonShowsOnTheFirstVisitOnly() {
        SettingsFragment first = open(Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get());
        // The balloon is checked after two seconds of main-looper time have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(first.getOnboardingBalloon());

        // A second open in the same test counts as a later visit, so no balloon is expected.
        SettingsFragment again = open(Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(again.getOnboardingBalloon());
    }

    @Test
    public void leavingTheSettingsWithinASecondDoesNotCrash() {
        ActivityController<GlobalSettingsActivity> controller = Robolectric.buildActivity(GlobalSettingsActivity.class).setup();
        open(controller.get());

        // Destroys the screen and then runs two seconds of delayed main-looper work. The test
        // passes if those callbacks do not fail on the destroyed activity.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
