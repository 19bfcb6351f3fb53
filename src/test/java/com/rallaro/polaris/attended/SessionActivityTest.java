/*
 * Drives SessionActivity end to end under Robolectric. Each test registers session S1 on a
 * SessionBackendServer, opens the activity with an unattended-session intent and pushes backend
 * events. It then checks the navigation destination, views, notifications and the messages the
 * backend received. Backend traffic arrives on other threads while the UI runs on Robolectric's
 * main looper, so every wait goes through await, which alternates advancing the looper clock with
 * real sleeps. setUp points the app at this test's backend through a system property before
 * signing in, and tearDown removes the property and closes the backend.
 */
package com.rallaro.polaris.attended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.rallaro.polaris.session.ReplyReceiver;
import com.rallaro.polaris.session.SessionKeeperService;
import android.os.Looper;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;
import analytics.SegmentAnalytics;
import app.computerlist.AppComponent;
import app.session3.SessionManager;
import app.session3.SessionType;
import com.rallaro.R;
import com.rallaro.RallaRoApplication;
import com.rallaro.polaris.attended.view.streamstarting.StreamStartingFragment;
import com.rallaro.polaris.remotecontrol.RemoteControlSession;
import java.util.function.BooleanSupplier;
import moe.feng.common.stepperview.VerticalStepperView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import sessionbackend.SessionBackendServer;

/** The session screen as the device list opens it, against the session-backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {
    /**
     * Event announcing that the client has joined. connect and joinedByAnAndroidApplet push it
     * only after the join. The latter rewrites the applet type and the OS family together, because
     * String.replace changes every occurrence.
     */
    private static final String CLIENT_CONNECTED = "{\"Type\":\"ClientConnected\",\"AppletType\":\"Windows\","
            + "\"ClientInfo\":{\"CustomerName\":\"Bob\",\"OsFamily\":\"Windows\",\"IpAddress\":\"10.0.0.2\","
            + "\"UserAgent\":\"ua\"},\"SessionId\":\"S1\",\"IsInServiceMode\":false,\"Time\":\"2026-01-01T00:00:00Z\"}";

    /**
     * A new backend is made for each test; the tests query it through getReceived, isJoined and
     * getLookups.
     */
    private SessionBackendServer backend;
    /**
     * Robolectric's application context, cast to the app class so that its generated component can
     * be read.
     */
    private final RallaRoApplication app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        backend = new SessionBackendServer();
        // Set before sign-in and before any activity is built, so code that reads the sessions URL
        // during those steps reaches this test's backend.
        System.setProperty("rallaro.sessions.url", backend.url());
        RemoteControlSession.signIn(app, "");
        // the connecting icons turn forever: frames only come as the clock moves
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("rallaro.sessions.url");
        backend.close();
        // The analytics hook is reset to null so that nothing set during one test carries over to
        // the next.
        SegmentAnalytics.setSegment(null);
    }

    /**
     * The application's generated dependency component; the chat test reads the session manager
     * from it.
     */
    private AppComponent component() {
        return (AppComponent) app.getGeneratedComponent();
    }

    /**
     * Polls condition until it is true, and fails with an AssertionError naming what after 10
     * seconds of wall-clock time. Each round idles the paused main looper for 20 ms of its clock,
     * which runs posted UI work. It then sleeps 20 ms of real time so backend threads can deliver.
     * With the sleep alone, a wait allows at most about 500 rounds.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Builds the activity the way the device list would, with an unattended session type and the
     * id. setup() takes it through create, start and resume before it is returned.
     */
    private SessionActivity open(String sessionId) {
        Intent intent = new Intent(app, SessionActivity.class)
                .putExtra("key_session_type", SessionType.Unattended)
                .putExtra("key_session_id", sessionId);
        ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * True when the activity's navController field is at the given destination id.
     */
    private static boolean shows(SessionActivity activity, int destination) {
        return activity.navController.getCurrentDestination().getId() == destination;
    }

    /**
     * Substring match over every message the backend received. An expected fragment must therefore
     * use the same spacing and key order as the JSON that was sent.
     */
    private boolean received(String text) {
        return backend.getReceived().stream().anyMatch(m -> m.contains(text));
    }

    /** Opens the session as the device list does and waits for the end user to join it. */
    private SessionActivity connect() throws InterruptedException {
        // Registered before open so that the activity's lookup finds S1.
        backend.addSession("S1");
        SessionActivity activity = open("S1");
        await("the join", () -> backend.isJoined("S1"));
        // The client event is pushed only after the join, so it reaches a session that has already
        // joined.
        backend.pushEvent("S1", CLIENT_CONNECTED);
        // A visible end-session button shows that the client event was handled.
        await("the end-session button", () -> activity.findViewById(R.id.actionButton).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Opens the session and waits for the join; an Android applet joins: the media session that
     * follows remote access starts with it.
     */
    private SessionActivity joinedByAnAndroidApplet() throws InterruptedException {
        backend.addSession("S1");
        SessionActivity activity = open("S1");
        await("the join", () -> backend.isJoined("S1"));
        // Unlike connect, nothing waits after this event; each caller waits for the screen it
        // checks.
        backend.pushEvent("S1", CLIENT_CONNECTED.replace("Windows", "Android"));
        return activity;
    }

    @Test
    public void openingTheSessionJoinsItAndShowsIt() throws InterruptedException {
        SessionActivity activity = connect();
        // The match stops at the SessionId S1, so no other payload fields are checked.
        assertTrue(received("\"Type\":\"ConnectToSession\",\"Payload\":{\"SessionId\":\"S1\""));
        // After the client joins, the unattended connecting screen stays the current destination.
        assertTrue(shows(activity, R.id.unattendedConnectingFragment));
    }

    @Test
    public void anUnavailableHostShowsWhy() throws InterruptedException {
        SessionActivity activity = connect();
        // A technical hold for a client reboot moves the activity to the unavailable screen, whose
        // progress text gives the rebooting reason.
        backend.pushEvent("S1", "{\"Type\":\"PutOnTechnicalHold\",\"TechnicalHoldReason\":\"ClientPerformingReboot\","
                + "\"SessionId\":\"S1\"}");
        await("the unavailable screen", () -> shows(activity, R.id.unavailableFragment));
        TextView info = activity.findViewById(R.id.progressInfo);
        assertEquals(activity.getString(R.string.support_session_rebooting), info.getText().toString());
    }

    @Test
    public void aRefusedTokenShowsReconnectingWhileTheSessionIsLookedUpAgain() throws InterruptedException {
        backend.addSession("S1");
        // The first lookup is refused, so the activity shows the reconnecting screen and looks S1
        // up again.
        backend.setLookupsToRefuse(1);
        SessionActivity activity = open("S1");
        await("the reconnecting screen", () -> shows(activity, R.id.reconnectingFragment));
        await("the join", () -> backend.isJoined("S1"));
        // Two lookups in all: the refused one plus the one that succeeds before the join.
        assertEquals(2, backend.getLookups());
        assertEquals(activity.getString(R.string.support_reconnecting),
                ((TextView) activity.findViewById(R.id.info)).getText().toString());
    }

    @Test
    public void theNotificationsCloseActionEndsTheSession() throws Exception {
        SessionActivity activity = connect();
        // Connecting starts SessionKeeperService. Robolectric records the start without running
        // the service, so the service is built from the recorded intent and started by hand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SessionKeeperService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 stand for a first start; the notification that the service posts
        // is read back next.
        Robolectric.buildService(SessionKeeperService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_background_action_close), notification.actions[0].title.toString());
        // The test checks that firing the close action's pending intent reaches the backend as an
        // End command and finishes the activity.
        notification.actions[0].actionIntent.send();
        await("the end", () -> received("\"Command\":{\"Type\":\"End\""));
        await("the screen closing", activity::isFinishing);
    }

    @Test
    public void aChatReplyFromTheNotificationReachesTheBackend() throws InterruptedException {
        connect();
        // Chat is switched on for S1. The reply is broadcast only after the session manager
        // reports chat enabled, so it is not sent before the feature is on.
        backend.pushEvent("S1", "{\"Type\":\"FeaturesEnabled\",\"Features\":[\"Chat\"],\"SessionId\":\"S1\"}");
        Intent reply = new Intent(app, ReplyReceiver.class);
        Bundle results = new Bundle();
        results.putCharSequence("key_text_reply", "on my way");
        // RemoteInput reads results by key, so the result bundle uses the same key,
        // key_text_reply, that the builder names.
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("key_text_reply").build()}, reply, results);
        // The app's SessionManager from the generated component; the test polls it for the chat
        // flag.
        SessionManager session = (SessionManager) component().sessionManager.get();
        await("chat in the session", session::isChatEnabled);
        app.sendBroadcast(reply);
        await("the chat", () -> received("\"Type\":\"SendChatMessage\""));
        // Checked separately: the reply text appears in some received message.
        assertTrue(received("on my way"));
    }

    @Test
    public void anUnattendedSessionTheHostEndsClosesWithItsResultForTheDeviceList() throws InterruptedException {
        SessionActivity activity = connect();
        // The host ends the session with no wrap-up screen. The activity finishes, sends Close to
        // the backend, and returns RESULT_OK with the session type, the id and an elapsed-time
        // extra for the device list.
        backend.pushEvent("S1", "{\"Type\":\"Ended\",\"Reason\":\"CustomerEndedTheSession\",\"ShowWrapupScreen\":false}");
        await("the screen closing", activity::isFinishing);
        // There is a space after the colon here. Matching is literal, so this fragment follows the
        // Close message's own spacing.
        assertTrue(received("\"Type\": \"Close\""));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(SessionType.Unattended, result.getSerializableExtra("key_session_type"));
        assertEquals("S1", result.getStringExtra("key_session_id"));
        assertTrue(result.hasExtra("key_formatElapsedTime"));
    }

    /**
     * Joins each child's text, one per line. Every child must be a TextView or the cast throws; an
     * empty group gives an empty string.
     */
    private static String shownText(ViewGroup group) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            text.append(((TextView) group.getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    /** A "Denied" remote access shows the denial in the request's steps. */
    @Test
    public void aDeniedRemoteAccessShowsTheDenial() throws InterruptedException {
        SessionActivity activity = joinedByAnAndroidApplet();
        // Initiated opens the remote-control screen with its steps. Denied then shows the
        // request-again button and a denied line in the steps.
        backend.pushEvent("S1", RemoteControlSession.remoteAccess("Initiated"));
        // The steps view is checked as well as the destination, because findViewById returns null
        // until that view is attached.
        await("the request's steps", () -> shows(activity, R.id.rcFragment) && activity.findViewById(R.id.rcSteps) != null);
        backend.pushEvent("S1", RemoteControlSession.remoteAccess("Denied"));
        // Looked up once; the wait then follows its visibility.
        View again = activity.findViewById(R.id.requestAgainButton);
        await("the denial", () -> again.getVisibility() == View.VISIBLE);
        assertTrue(shownText(activity.findViewById(R.id.rcSteps)).contains(activity.getString(R.string.rc_request_denied)));
    }

    @Test
    public void aRemoteControlRequestShowsItsStepsAndMovesOnWhenAllowed() throws InterruptedException {
        SessionActivity activity = joinedByAnAndroidApplet();
        backend.pushEvent("S1", RemoteControlSession.remoteAccess("Initiated"));
        await("the request's steps", () -> shows(activity, R.id.rcFragment) && activity.findViewById(R.id.rcSteps) != null);
        VerticalStepperView steps = activity.findViewById(R.id.rcSteps);
        // summaries[1] is the summary of the second step, the one shown while waiting for
        // approval.
        String[] summaries = activity.getResources().getStringArray(R.array.starting_rc_summaries);
        await("waiting for approval", () -> shownText(steps).contains(summaries[1]));

        // A declined device event leads to the same denial display as a Denied remote-access
        // event.
        backend.pushEvent("S1", "{\"Type\":\"ProDeviceEvent\",\"Event\":{\"Type\":\"ProDeviceDeclinedRemoteControl\"}}");
        View again = activity.findViewById(R.id.requestAgainButton);
        await("the denial", () -> again.getVisibility() == View.VISIBLE);
        assertTrue(shownText(steps).contains(activity.getString(R.string.rc_request_denied)));
        again.performClick();
        // Clicking request again sends a new Initiate command for RemoteControl.
        await("the request again", () -> received("\"Command\":{\"Type\":\"Initiate\",\"RemoteAccessType\":\"RemoteControl\"}"));

        // in an unattended session the start shows the stream-starting screen
        backend.pushEvent("S1", RemoteControlSession.remoteAccess("Started"));
        // The host's child fragment manager holds the current destination as its primary
        // navigation fragment. That fragment's view must exist before the cast to TextView below.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        await("the stream-starting screen", () -> host.getChildFragmentManager().getPrimaryNavigationFragment()
                instanceof StreamStartingFragment && host.getChildFragmentManager().getPrimaryNavigationFragment().getView() != null);
        assertEquals(activity.getString(R.string.stream_starting),
                ((TextView) host.getChildFragmentManager().getPrimaryNavigationFragment().getView()).getText().toString());
    }
}
