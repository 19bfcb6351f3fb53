/*
 * Drives the older app's Settings screens, the feedback survey and the browser entry activity
 * under Robolectric, with a signed-in state set up before each test. Each test builds an activity,
 * clicks views or the drawer list, and then drains the main looper with idle so queued fragment
 * changes and posted work finish before the assertions. The session id, user email, memberships,
 * host list and application flags are process-wide singletons, so they are set before each test,
 * and the large-screen flag is put back afterwards. The feedback test swaps in a WebView shadow
 * that records the posted form instead of loading anything.
 */
package com.rallaro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.common.TaggedDispatcher;
import app.computerlist.MembershipItem;

import com.rallaro.R;
import com.rallaro.utils.CommonUtils;

import config.AppConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import session.ConnectionManager;
import state.BiometricHelper;
import analytics.SegmentAnalytics;

/**
 * The older app's Settings section (account, About, legal notices), the feedback survey it opens,
 * and the browser entry point.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndFeedbackTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }

    /**
     * Seeds the shared singletons that the Settings screens read, so the activity opens as if a
     * sign-in had already finished; the email set here is the one the account and feedback tests
     * check for.
     */
    @Before
    public void signedIn() {
        AppConfig.getInstance().sessionId = "session";
        CommonUtils.setUserEmail("ann@example.com");
        ArrayList<MembershipItem> memberships = new ArrayList<>();
        memberships.add(new MembershipItem("Acme", 1, 41, false, false));
        ConnectionManager.getInstance().memberships = memberships;
        BiometricHelper.getInstance().hosts = new ArrayList(); // a list was fetched already
    }

    /**
     * Clicks and drawer selections only queue fragment transactions and messages on the main
     * looper, so every test calls this before it looks up views those transactions add.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowAccountAboutAndLegalNotices() {
        // setup() takes the activity through create, start and resume, so the drawer adapter and
        // click listener exist when they are used below.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = controller.get();

        // The drawer's second row is Settings.
        View settingsRow = activity.drawerAdapter.getView(1, null, activity.drawerList);
        // Passes position 1 and id 1 straight to the listener, the same way a real tap on the
        // second drawer row reaches it.
        activity.drawerItemClickListener.onItemClick(activity.drawerList, settingsRow, 1, 1);
        idle();
        assertEquals("ann@example.com",
                ((TextView) activity.findViewById(R.id.email_settings)).getText().toString());

        activity.findViewById(R.id.about_item).performClick();
        idle();
        // Only the About screen holds this view, so finding it proves the click replaced the
        // Settings content.
        assertTrue(((TextView) activity.findViewById(R.id.g2p_version)).getText().toString().contains("6.3.3533"));

        activity.findViewById(R.id.legal_notices).performClick();
        idle();
        TextView about = activity.findViewById(R.id.aboutText);
        // Compares against the current year from the calendar rather than a fixed year, so the
        // check stays true when the year changes.
        assertTrue(about.getText().toString().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        // Back steps up one level: legal notices to About.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNotNull(activity.findViewById(R.id.g2p_version));
    }

    @Test
    public void tabletShowsTabsAndTheTabletForms() {
        // largeScreen is a field on the shared Application instance, and the finally block resets
        // it so the phone layout is back for the other tests.
        com.rallaro.RallaRoApplication.instance.largeScreen = true;
        try {
            NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
            assertNotNull(activity.findViewById(R.id.content_tablet));

            activity.findViewById(R.id.settings).performClick();
            idle();
            assertNotNull(activity.findViewById(R.id.email_settings));
            assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof SettingsTabletAccountFragment));
        } finally {
            com.rallaro.RallaRoApplication.instance.largeScreen = false;
        }
    }

    /** The web view keeps the form it posts. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until the page posts; the test reads it through Shadow.extract.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Decodes the bytes as UTF-8 and does not call the real postUrl, so no page loads and
            // the test finishes the load itself through onPageFinished.
            posted = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void feedbackIsSentWithTheChosenScoreAndThanked() {
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        View settingsRow = home.drawerAdapter.getView(1, null, home.drawerList);
        home.drawerItemClickListener.onItemClick(home.drawerList, settingsRow, 1, 1);
        idle();
        home.findViewById(R.id.feedback_item).performClick();
        // getNextStartedActivity removes the intent from the queue, and the same intent then
        // starts the survey activity, as the system would.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TnpsActivity.class.getName(), intent.getComponent().getClassName());

        TnpsActivity activity = Robolectric.buildActivity(TnpsActivity.class, intent).setup().get();
        View send = activity.findViewById(R.id.tnpsSendButton);
        assertFalse(send.isEnabled()); // nothing chosen yet
        activity.findViewById(R.id.tnpsSatisfied).performClick();
        assertTrue(send.isEnabled());
        // The send button stays disabled until a choice sets the fragment's score, so the
        // assertion above shows that the click on the satisfied option went through.
        assertEquals(104, activity.surveyFragment.score);

        send.performClick();
        WebView webView = activity.webView;
        assertNotNull(webView);
        // The cast works only because @Config installs PostingWebView as the WebView shadow for
        // this test.
        String form = ((PostingWebView) Shadow.extract(webView)).posted;
        // The & on both sides makes each check match a whole field in the URL-encoded form, and
        // passing form as the message prints the full body if the check fails.
        assertTrue(form, form.contains("Email=ann%40example.com&") && form.contains("&RecommendScale=104&"));
        // Simulates the posted page finishing its load, which is what switches the survey to its
        // thank-you view.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://feedback.example/");
        idle();
        assertNotNull(activity.findViewById(R.id.tnpsSubmittedCloseButton));
    }

    @Test
    public void browserEntryStartsSignInOnlyOnce() {
        // Clears the dispatcher's registrations, which are kept across tests, so the first launch
        // below sees no screen registered and goes on to sign-in.
        TaggedDispatcher.getInstance().reset();
        // The root alert counts as answered: the build host has an su binary on its PATH, and the
        // alert would open over sign-in.
        com.rallaro.RallaRoApplication.instance.foregroundWatcher.lastCheckTime = System.currentTimeMillis();
        BrowserConnectActivity first = Robolectric.buildActivity(BrowserConnectActivity.class).setup().get();
        assertEquals("com.rallaro.views.LoginActivity",
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With a screen already registered, a second launch just closes.
        BrowserConnectActivity second = Robolectric.buildActivity(BrowserConnectActivity.class).setup().get();
        // The first activity registered a screen with the dispatcher, so this launch closes itself
        // and starts nothing.
        assertTrue(second.isFinishing());
    }
}
