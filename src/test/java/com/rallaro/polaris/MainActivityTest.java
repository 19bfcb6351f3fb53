/*
 * Drives MainActivity under Robolectric against a local DeviceCloudServer that issues tokens,
 * serves two devices and counts live subscriptions. A test signs in by saving a token with a
 * chosen expiry into the app's AccountManager and reports the network as up through the
 * ConnectivityManager shadow. It then opens the activity and lays out the device list so that rows
 * exist before exercising one user path. The server lives for the whole class, so tests compare
 * its counters with a value read before acting, and stop() resets process-wide settings after each
 * test.
 */
package com.rallaro.polaris;

import static app.polaris.main.DeviceListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import analytics.SegmentAnalytics;
import app.account.AccountManager;
import app.computerlist.AppComponent;
import app.computerlist.AppInjectingApplication;
import app.session3.SessionType;
import com.qualtrics.digital.Qualtrics;
import com.rallaro.R;
import com.rallaro.polaris.attended.SessionActivity;
import com.rallaro.polaris.settings.GlobalSettingsActivity;
import com.rallaro.utils.CommonUtils;
import com.rallaro.views.SignInTest;
import config.AppConfig;
import devicecloud.DeviceCloudServer;
import features.FeatureFlags;
import java.time.Duration;
import java.time.Instant;
import javax.net.ssl.SSLContext;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** The newer generation's start screen, opened as the sign-in's hand-over opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Claims for every issued token, written with single quotes for readability and turned into
     * JSON by replace; the name claim yields the avatar's two initials checked later.
     */
    private static final String CLAIMS = ("{'sub':'u1','name':'Ann Lee','email':'ann@example.com','sessionId':'s1',"
            + "'companyId':'c1','capabilities':['screen-blanking'],'planType':'paid','g2p':{'memberKey':'m',"
            + "'membershipKey':'ms','accountKey':'a','isBeta':false,'isNetNewUser':true,'plan':{'isTrial':true,"
            + "'isActive':true,'pcLimit':5,'tier':'pro','description':'Pro','billingFrequency':'monthly'}}}")
            .replace('\'', '"');

    /** The device service, also the token service: the app builds its token client when it starts. */
    private static DeviceCloudServer server;

    private final Application app = ApplicationProvider.getApplicationContext();

    @BeforeClass
    public static void startService() throws Exception {
        // Started once for the class, so all tests share the server and its subscription counter.
        server = SignInTest.serveTokens();
    }

    @AfterClass
    public static void stopService() {
        SignInTest.stopServing(server);
    }

    @After
    public void stop() {
        // Each line undoes process-wide state a test may change: the analytics instance, the
        // consent flag and the stored biometric setting.
        SegmentAnalytics.setSegment(null);
        FeatureFlags.getInstance().consentRequired = false;
        CommonUtils.setBiometricsEnabled(false); // the preferences object outlives the test
    }

    private AccountManager account() {
        // Reaches the AccountManager as the token provider in the Application's generated
        // component; the casts fail if the Application is not an AppInjectingApplication.
        return (AccountManager) ((AppComponent) ((AppInjectingApplication) app).generatedComponent()).tokenProvider.get();
    }

    /** Reports the network as working (or lost) to every listener, as the system's callbacks do. */
    private void network(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When going down, the capabilities are built but never registered, and each callback
        // receives onLost for the active network instead.
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        // The capabilities are stored on the shadow before the callbacks fire, so a listener that
        // queries the manager sees the same values.
        if (up) shadowOf(manager).setNetworkCapabilities(network, capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            if (up) callback.onCapabilitiesChanged(network, capabilities);
            else callback.onLost(network);
        }
    }

    /** Points the app at the device-service stand-in and signs in. */
    private String signIn(long exp) {
        // Connections made with the default SSL context afterwards use the server's client
        // context.
        SSLContext.setDefault(server.getClientSslContext());
        AppConfig.getInstance().cdsHost = server.getSocketHost();
        JsonObject claims = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(CLAIMS));
        // exp is in epoch seconds, so a past value yields a token that is already expired.
        String token = server.issueToken(claims, exp);
        // Stores both the access token and a refresh token, as a completed sign-in would.
        account().saveSession(token, server.issueRefreshToken(claims));
        return token;
    }

    /** Opens the screen on a working network and waits for its two devices, laid out as rows. */
    private MainActivity open() throws InterruptedException {
        network(true);
        // The network is reported first so that the list can load as soon as setup() resumes the
        // activity.
        return rows(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private MainActivity rows(MainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.hostListRecyclerView);
        // Waits until the adapter holds the two served devices; only then is the list measured to
        // 1080×1920 and laid out, since without a layout findViewHolderForAdapterPosition finds no
        // bound rows.
        await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return activity;
    }

    private static void settle(long millis) throws InterruptedException {
        // Runs for the given wall-clock time, draining the main looper every 20 ms so that
        // callbacks posted from background threads get run.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSignedInAccountSeesItsDevices() throws Exception {
        signIn(Instant.now().getEpochSecond() + 3600);
        FeatureFlags.getInstance().consentRequired = true;
        // The count is read before opening so the await detects a subscription made by this
        // activity, not one left from an earlier test.
        int before = server.getSubscriptionsStarted().get();
        MainActivity activity = open();
        await(() -> server.getSubscriptionsStarted().get() > before);
        // the screen asks for notifications and, where the flag says so, for consent
        assertEquals(3142, shadowOf(activity).getLastRequestedPermission().requestCode);
        RecyclerView list = activity.findViewById(R.id.hostListRecyclerView);
        // The served devices appear as row 0 online and row 1 offline.
        assertEquals("Online", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hostStatusTextView)).getText().toString());
        assertEquals("Offline", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hostStatusTextView)).getText().toString());
        assertTrue(activity.getConsentDialog().isShowing());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheListShown() throws Exception {
        // The token expired ten seconds before the screen opens.
        String expired = signIn(Instant.now().getEpochSecond() - 10);
        int before = server.getSubscriptionsStarted().get();
        // the screen opens while the network is still coming up: the refresh waits for it
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For one second no network is reported; only after the network comes up can the list load
        // and the refresh finish.
        settle(1000);
        network(true);
        rows(activity);
        await(() -> server.getSubscriptionsStarted().get() > before);
        settle(500);
        assertNotNull("still signed in", account().getAccountInfo());
        // A different base64 string proves a new token replaced the expired one.
        assertNotEquals(expired, account().getAccountInfo().getBase64String());
        // Drains every started activity, and none of them may be the sign-in screen.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(next.getComponent()).contains("LoginActivity"));
        }
    }

    @Test
    public void aDeviceConnectsThroughTheAccessCodeDialog() throws Exception {
        // under four minutes left: connecting renews the token before the dialog opens
        signIn(Instant.now().getEpochSecond() + 200);
        MainActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.hostListRecyclerView);
        // Clicking the offline row only shows a toast and opens no dialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Device is offline.", ShadowToast.getTextOfLatestToast());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> activity.getAccessCodeDialog() != null);
        // 240 s is four minutes, so a token signed with 200 s left passes only if it was renewed.
        assertTrue(account().getAccountInfo().getExp() - Instant.now().getEpochSecond() > 240);
        WebView web = activity.getAccessCodeDialog().findViewById(R.id.accessCodeWebView);
        // The loaded URL carries device-id=d1 percent-encoded, where %3D stands for '='.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("device-id%3Dd1"));

        // Calling doUpdateVisitedHistory directly plays the page navigating; the error path with
        // sessionExpired toasts and dismisses the dialog.
        activity.getAccessCodeWebViewClient().doUpdateVisitedHistory(web,
                "https://auth.example/mycomputers/access-code-validation/error?message=sessionExpired", false);
        assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getAccessCodeDialog());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        web = activity.getAccessCodeDialog().findViewById(R.id.accessCodeWebView);
        // The success path carries the session id in its query, and the activity starts
        // SessionActivity for a result with that id.
        activity.getAccessCodeWebViewClient().doUpdateVisitedHistory(web,
                "https://auth.example/mycomputers/access-code-validation/success?sessionId=s-42", false);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SessionActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(SessionType.Unattended, started.intent.getSerializableExtra("key_session_type"));
        assertEquals("s-42", started.intent.getStringExtra("key_session_id"));

        // the ended session comes back: its id and length go to the feedback survey
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("key_session_type", SessionType.Unattended).putExtra("key_session_id", "s-42")
                .putExtra("key_formatElapsedTime", "00:05"));
        // The survey properties are set after the result is handled, so the test waits for the
        // session id and then expects the duration to be passed through verbatim.
        await(() -> "s-42".equals(Qualtrics.instance().properties.getString("SupportSessionID")));
        assertEquals("00:05", Qualtrics.instance().properties.getString("sessionDuration"));
    }

    @Test
    public void withBiometricsOnConnectingWaitsForThePrompt() throws Exception {
        signIn(Instant.now().getEpochSecond() + 3600);
        // The granted permission, a shadow that can authenticate and the stored setting together
        // put a click on the biometric path.
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_BIOMETRIC);
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        CommonUtils.setBiometricsEnabled(true);
        MainActivity activity = open();
        View online = ((RecyclerView) activity.findViewById(R.id.hostListRecyclerView)).findViewHolderForAdapterPosition(0).itemView;
        online.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the first prompt must leave no dialog; a second click followed by successful
        // authentication must show it.
        ShadowBiometricPrompt.cancelCurrentSession();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getAccessCodeDialog());
        online.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getAccessCodeDialog().isShowing());
    }

    @Test
    public void backSendsTheListToTheBackground() throws Exception {
        signIn(Instant.now().getEpochSecond() + 3600);
        MainActivity activity = open();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back moves the task to the background instead of finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchFromTheMenuFiltersTheList() throws Exception {
        signIn(Instant.now().getEpochSecond() + 3600);
        MainActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.hostListRecyclerView);
        await(() -> activity.getSearchMenuItem() != null);
        activity.getSearchMenuItem().expandActionView();
        assertTrue(activity.getSearchExpanded());
        // The query "studio" matches one of the two devices, and collapsing the search restores
        // both.
        activity.getSearchView().setQuery("studio", false);
        assertEquals(1, list.getAdapter().getItemCount());
        activity.getSearchMenuItem().collapseActionView();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void theNetworkComingBackReconnectsTheLiveSocket() throws Exception {
        signIn(Instant.now().getEpochSecond() + 3600);
        int before = server.getSubscriptionsStarted().get();
        open();
        await(() -> server.getSubscriptionsStarted().get() > before);
        int[] live = {0};
        // Repeats until the subscription count stays unchanged across a 700 ms settle, so start-up
        // reconnects are over before the baseline is taken.
        do {
            live[0] = server.getSubscriptionsStarted().get();
            settle(700);
        } while (live[0] != server.getSubscriptionsStarted().get());
        // the network goes and the service's side of the socket with it
        network(false);
        // 1001 is the going-away close code, which closes the server's side of every open socket.
        server.closeSockets(1001, "Going away");
        settle(500);
        // The baseline is taken after the drop, so the await demands a new subscription once the
        // network returns.
        live[0] = server.getSubscriptionsStarted().get();
        network(true);
        await(() -> server.getSubscriptionsStarted().get() > live[0]);
    }

    @Test
    public void theTourStartsFromTheOnboardingDialog() throws Exception {
        signIn(Instant.now().getEpochSecond() + 3600);
        MainActivity activity = open();
        // Advances the main looper's clock 2 s so that delayed work, including the onboarding
        // dialog, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog intro = ShadowDialog.getLatestDialog();
        intro.findViewById(R.id.tvCheckItOut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tour has two steps; next moves to the second, whose finish button is visible, and
        // finish clears the balloon.
        assertEquals(2, activity.getOnboardingSteps().size());
        View balloon = activity.getOnboardingBalloon().getContentView();
        assertEquals("Connect quicker", ((TextView) balloon.findViewById(R.id.titleTV)).getText().toString());
        balloon.findViewById(R.id.nextImageView).performClick();
        balloon = activity.getOnboardingBalloon().getContentView();
        assertEquals("Straightforward settings", ((TextView) balloon.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(View.VISIBLE, balloon.findViewById(R.id.finishImageView).getVisibility());
        balloon.findViewById(R.id.finishImageView).performClick();
        assertNull(activity.getOnboardingBalloon());
    }

    @Test
    public void theAvatarOpensTheSettings() throws Exception {
        signIn(Instant.now().getEpochSecond() + 3600);
        MainActivity activity = open();
        TextView avatar = activity.findViewById(R.id.topLeftTextView);
        // The two initials come from the name claim.
        assertEquals("AL", avatar.getText().toString());
        avatar.performClick();
        assertEquals(GlobalSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutATokenTheScreenReturnsToSignIn() {
        // Nothing is signed in for this test, so the activity has started LoginActivity by the
        // time setup() returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.rallaro.views.LoginActivity", next.getComponent().getClassName());
    }
}
