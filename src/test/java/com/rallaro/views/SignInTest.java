/*
 * Runs the older sign-in screen against a local broker server loaded from an accounts file,
 * covering password, two-step, single sign-on, hand-over, saved-password and sign-out flows. A
 * device-service server that also issues tokens starts once for the class, and system properties
 * point the app and the JVM trust store at it before any app code builds its token client. A fresh
 * broker runs for each test, and the default-server preference plus reset client singletons make
 * the app talk to it. Sign-in work finishes on background threads and posts back, so tests poll
 * with waitFor, which keeps draining the main looper until a started activity or a dialog appears.
 */
package com.rallaro.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.SwitchPreference;
import app.broker.BrokerRestClient;
import app.common.LoginController;
import brokerstandin.BrokerServer;
import devicecloud.DeviceCloudServer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import com.rallaro.R;
import com.rallaro.polaris.settings.GlobalSettingsActivity;
import com.rallaro.polaris.settings.GlobalSettingsActivityTest;
import com.rallaro.polaris.settings.SettingsFragment;
import com.rallaro.utils.CommonUtils;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import analytics.SegmentAnalytics;

/**
 * The older app's sign-in jobs from the sign-in screen, against the broker stand-in
 * (stubs/brokerstandin, accounts in src/test/resources/broker/accounts.json).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }

    /**
     * The token service of the hand-over to the newer UI (the device-service stand-in). The app
     * builds its token client when it starts, so the setting and the trust are in place first.
     */
    private static DeviceCloudServer tokenService;

    /**
     * Starts once per class and not per test because the app reads the token service settings only
     * when it starts.
     */
    @BeforeClass
    public static void startTokenService() throws Exception {
        tokenService = serveTokens();
    }

    @AfterClass
    public static void stopTokenService() {
        stopServing(tokenService);
    }

    /** Starts the device service stand-in, which also serves tokens, and points the app at it. */
    public static DeviceCloudServer serveTokens() throws Exception {
        // Builds the server from the devices file on the test classpath; start() returns the
        // running server, whose base URL and trust store feed the properties below.
        DeviceCloudServer server = new DeviceCloudServer(new File(SignInTest.class.getResource("/devicecloud/devices.json").toURI())).start();
        System.setProperty("rallaro.auth.url", server.getBaseUrl());
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "devicecloud");
        return server;
    }

    /**
     * Clears the same four properties that serveTokens set, so the next test class does not
     * inherit this server's address or trust store.
     */
    public static void stopServing(DeviceCloudServer server) {
        server.close();
        for (String name : new String[] {"rallaro.auth.url", "javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(name);
        }
    }

    private BrokerServer broker;

    @Before
    public void startBroker() throws Exception {
        // A new broker for each test, so the outbox, the selected memberships and the logged-out
        // sessions begin empty.
        broker = new BrokerServer(new File(getClass().getResource("/broker/accounts.json").toURI()));
        broker.trustCertificate();
        // Notifications were allowed at an earlier start, so the screen asks for no permission.
        shadowOf((android.app.Application) androidx.test.core.app.ApplicationProvider.getApplicationContext())
                .grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // commit() writes the preference before the screen reads the server host; the two resets
        // below drop the client singletons built against an earlier test's broker.
        CommonUtils.prefs.edit().putString("DEFAULT_SERVER", broker.host()).commit();
        BrokerRestClient.instance = null;
        LoginController.resetInstance();
    }

    @After
    public void stopBroker() {
        broker.close();
    }

    /**
     * Checks the condition up to 400 times with 25 ms sleeps, about ten seconds in all, draining
     * the main looper each round because background results arrive as posted messages; it drains
     * once more and then fails with "timed out" if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Fills the form and taps sign in, then returns at once; callers wait for the result
     * themselves.
     */
    private static LoginActivity signIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText(password);
        activity.findViewById(R.id.tvLogin).performClick();
        return activity;
    }

    private static String started(LoginActivity activity) {
        // Peeks rather than takes, so repeated calls inside waitFor and the later assertion all
        // see the same intent.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String dialogMessage() {
        // Returns null when no dialog was shown or the latest one is already dismissed, so waitFor
        // can poll it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The newer settings' saved-password switch, which the memberships allow or forbid. */
    private static SwitchPreference savedPasswordSwitch() {
        // Opens the newer settings screen through helpers from that screen's own test and returns
        // the row for the saved-password key.
        SettingsFragment settings = GlobalSettingsActivityTest.open(Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get());
        return (SwitchPreference) GlobalSettingsActivityTest.row(settings, R.string.KEY_PREF_SAVE_PASSWORD);
    }

    @Test
    public void passwordSignInOpensTheComputerListAndTheEmailIsRememberedNextTime() throws Exception {
        LoginActivity activity = signIn("ann@example.com", "pw1");
        waitFor(() -> started(activity) != null);
        assertEquals("com.rallaro.views.NavigationActivity", started(activity));

        // Resetting the controller lets a second screen start fresh, so the prefilled email can
        // only have come from what the first sign-in stored.
        LoginController.resetInstance();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ann@example.com", ((EditText) again.findViewById(R.id.emailEdit)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheAppsMessageAndClearsThePassword() throws Exception {
        LoginActivity activity = signIn("ann@example.com", "wrong");
        waitFor(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.authentication_failed), dialogMessage());
        assertEquals("", ((EditText) activity.findViewById(R.id.passwordEdit)).getText().toString());
        assertNull(started(activity));
    }

    @Test
    public void anEmptyPasswordIsRefusedOnTheScreen() {
        LoginActivity activity = signIn("ann@example.com", "");
        TextView error = activity.findViewById(R.id.passwordErrorMsgTV);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.password_Error), error.getText().toString());
        // busy staying false shows that the empty password was caught on the screen and no request
        // to the broker began.
        assertFalse(LoginController.getInstance().busy);
    }

    @Test
    public void twoStepVerificationWithTheSentCodeSignsInAndTrustsTheDevice() throws Exception {
        LoginActivity activity = signIn("sam@example.com", "pw2");
        // Waits for both the fragment and its code field, because the fragment is found by tag
        // before its view is created.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TwoFactorAuth") != null
                && activity.findViewById(R.id.edOTPEdit) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.loginform).getVisibility());
        // Reads the code the broker recorded as sent, the first entry in its outbox, in place of a
        // message the member would receive.
        String code = broker.outbox().get(0).code;
        ((EditText) activity.findViewById(R.id.edOTPEdit)).setText(code);
        activity.findViewById(R.id.tvVerifyORAuthenticate).performClick();
        waitFor(() -> started(activity) != null);
        assertEquals("com.rallaro.views.NavigationActivity", started(activity));
    }

    @Test
    public void aMemberWithoutAPhoneNumberIsAskedForTheEmailedCode() throws Exception {
        LoginActivity activity = signIn("eve@example.com", "pw7");
        waitFor(() -> activity.findViewById(R.id.edOTPEdit) != null);
        assertEquals("email", broker.outbox().get(0).channel);
    }

    @Test
    public void anInvalidCodeIsRefusedWithTheAppsMessage() throws Exception {
        LoginActivity activity = signIn("sam@example.com", "pw2");
        waitFor(() -> activity.findViewById(R.id.edOTPEdit) != null);
        String code = broker.outbox().get(0).code;
        ((EditText) activity.findViewById(R.id.edOTPEdit)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.tvVerifyORAuthenticate).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.incorrect_otp_message), dialogMessage());
        assertNull(started(activity));
    }

    @Test
    public void singleSignOnPassesTheSamlResponseToTheBroker() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEdit)).setText("sso@example.com");
        activity.findViewById(R.id.tvSSOLogin).performClick();
        waitFor(() -> started(activity) != null);
        Intent sso = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSOLoginActivity.class.getName(), sso.getComponent().getClassName());

        // The identity provider's page signs the user in and redirects with a SAML response.
        HttpsURLConnection idp = (HttpsURLConnection) new URL(sso.getStringExtra("ssoRedirectURL")).openConnection();
        // With redirects off, the provider's redirect stays on this connection and its Location
        // header can be read; that URL is what the page would navigate to.
        idp.setInstanceFollowRedirects(false);
        String redirect = idp.getHeaderField("Location");
        SSOLoginActivity page = Robolectric.buildActivity(SSOLoginActivity.class, sso).setup().get();
        WebView web = page.findViewById(R.id.webviewSSO);
        ((SamlWebViewClient) shadowOf(web).getWebViewClient()).shouldOverrideUrlLoading(web, redirect);
        assertTrue(page.isFinishing());
        // Moves the looper clock forward a second so delayed messages posted after the page closes
        // run before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> started(activity) != null);
        assertEquals("com.rallaro.views.NavigationActivity", started(activity));
    }

    @Test
    public void aMemberOnTheNewerUiHasTheMembershipChosenAndTheSessionHandedOver() throws Exception {
        // The token service takes the broker session's token as the member's refresh token.
        broker.onSession = id -> tokenService.issueRefreshToken(JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(
                ("{'sub':'u5','name':'Pol','email':'pol@example.com','sessionId':'s5','companyId':'c5','capabilities':[],"
                + "'planType':'paid','g2p':{'memberKey':'505','membershipKey':'15','accountKey':'a5','isBeta':false,"
                + "'isNetNewUser':false,'plan':{'isTrial':false,'isActive':true,'pcLimit':5,'tier':'pro',"
                + "'description':'Pro','billingFrequency':'monthly'}}}").replace('\'', '"'))), id);
        LoginActivity activity = signIn("pol@example.com", "pw5");
        // The session token goes to PolarisTokenTask (devices), which trades it at the token
        // service (the device-service stand-in must be pointed at too) and opens the newer UI.
        waitFor(() -> started(activity) != null);
        // The broker recorded only the membership key carried in the token's claims, 15, so that
        // one membership was chosen for the member.
        assertEquals(java.util.Collections.singletonList("15"), broker.selectedMemberships());
        assertEquals("com.rallaro.polaris.MainActivity", started(activity));
    }

    @Test
    public void signingOutEndsTheBrokerSessionForgetsTheCredentialsAndReturnsToSignIn() throws Exception {
        LoginActivity activity = signIn("ann@example.com", "pw1");
        waitFor(() -> started(activity) != null);
        // Saved before sign-out so the test can later check that the broker ended this exact
        // session.
        String session = (String) config.AppConfig.getInstance().sessionId;
        // Takes the NavigationActivity intent off the queue so started() next finds the one that
        // sign-out starts.
        shadowOf(activity).getNextStartedActivity();

        // The dialog is only created, never shown; onClick needs one as its argument.
        AlertDialog confirm = new AlertDialog.Builder(activity).create();
        new app.ui.LogoutDialogListener(new SettingsBaseAccountFragment(), activity)
                .onClick(confirm, android.content.DialogInterface.BUTTON_POSITIVE);
        // Sign-in opens right away, while the broker logout is still running, hence the wait after
        // this.
        assertEquals("com.rallaro.views.LoginActivity", started(activity));
        waitFor(() -> broker.loggedOut().contains(session));
        assertEquals("", CommonUtils.getUserEmail());
        assertEquals("", CommonUtils.prefs.getString("USER_PASSWORD", null));
    }

    @Test
    public void aTrustedDeviceSkipsTheAuthenticatorCodeAtTheNextSignIn() throws Exception {
        LoginActivity activity = signIn("tom@example.com", "pw3");
        waitFor(() -> activity.findViewById(R.id.edOTPEdit) != null);
        // The trust-this-device box is already checked, so verifying the code below also trusts
        // the device.
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
        ((EditText) activity.findViewById(R.id.edOTPEdit)).setText(BrokerServer.totp("12345678901234567890", System.currentTimeMillis()));
        activity.findViewById(R.id.tvVerifyORAuthenticate).performClick();
        waitFor(() -> started(activity) != null);

        // The second sign-in reaches the computer list with no code screen, which works only
        // because the broker kept the trusted-device state from the first.
        LoginController.resetInstance();
        LoginActivity next = signIn("tom@example.com", "pw3");
        waitFor(() -> started(next) != null);
        assertEquals("com.rallaro.views.NavigationActivity", started(next));
    }

    @Test
    public void aSignInAfterAnAskForThePhoneNumberOpensTheComputerList() throws Exception {
        LoginActivity asked = signIn("ned@example.com", "pw7");
        // Stops once the phone-number prompt is showing; the next sign-in checks that this state
        // does not stick to a different account.
        waitFor(() -> asked.getSupportFragmentManager().findFragmentByTag("UpdatePhoneNumber") != null);

        LoginController.resetInstance();
        LoginActivity activity = signIn("ann@example.com", "pw1");
        waitFor(() -> started(activity) != null);
        assertEquals("com.rallaro.views.NavigationActivity", started(activity));
    }

    @Test
    public void resendAsksTheBrokerForANewCodeAndHidesTheLinkMeanwhile() throws Exception {
        LoginActivity activity = signIn("sam@example.com", "pw2");
        waitFor(() -> activity.findViewById(R.id.tvResendORTextSMS) != null);
        activity.findViewById(R.id.tvResendORTextSMS).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button is the one that confirms the resend in this dialog.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The resend adds a second outbox entry, so its channel is read at index 1.
        waitFor(() -> broker.outbox().size() == 2);
        assertEquals("sms", broker.outbox().get(1).channel);
        assertEquals(View.GONE, activity.findViewById(R.id.tvResendORTextSMS).getVisibility());
    }

    @Test
    public void forgotPasswordOpensTheWebPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forgotPasswordLink).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/members/forgotPassword.tmpl"));
    }

    @Test
    public void aSavedPasswordFillsTheFormNextTime() throws Exception {
        // Turns saving on before sign-in so the password is stored once sign-in succeeds.
        CommonUtils.setPasswordSaved(true);
        LoginActivity activity = signIn("ann@example.com", "pw1");
        waitFor(() -> started(activity) != null);

        // The switch is enabled here because this account's membership does not forbid saved
        // passwords.
        assertTrue(savedPasswordSwitch().isEnabled());

        LoginController.resetInstance();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("pw1", ((EditText) again.findViewById(R.id.passwordEdit)).getText().toString());
    }

    @Test
    public void aMembershipThatForbidsSavedPasswordsTurnsSavingOff() throws Exception {
        CommonUtils.setPasswordSaved(true);
        LoginActivity activity = signIn("lee@example.com", "pw6");
        waitFor(() -> started(activity) != null);
        // Saving was on before sign-in, so this shows that the membership turned it off and not a
        // default.
        assertFalse(CommonUtils.isPasswordSaved());
        assertFalse(savedPasswordSwitch().isEnabled());
    }
}
