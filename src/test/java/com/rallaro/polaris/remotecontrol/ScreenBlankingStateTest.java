/*
 * Drives the session screen against an in-process session backend stub to check the remote-control
 * settings switches. openSettings points the app at the stub through a system property, signs in,
 * joins session S1, pushes feature and client-connected events, and then swaps the settings
 * fragment in. Each test clicks a switch, waits for the outgoing command among the stub's received
 * messages, and pushes a customer event that should end the switch's progress. tearDown undoes the
 * property, the stub and the analytics instance so the next test starts fresh.
 */
package com.rallaro.polaris.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.rallaro.polaris.remotecontrol.RemoteControlSession.await;

import analytics.SegmentAnalytics;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import app.session3.SessionType;
import com.rallaro.R;
import com.rallaro.RallaRoApplication;
import com.rallaro.polaris.attended.SessionActivity;
import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment;
import com.rallaro.polaris.remotecontrol.settings.SwitchWithProgressPreference;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import sessionbackend.SessionBackendServer;

/** The remote-control settings' screen-blanking and admin-mode switches follow the state the session backend reports. */
@RunWith(RobolectricTestRunner.class)
public class ScreenBlankingStateTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own stub server,
     * which tearDown closes.
     */
    private final SessionBackendServer backend = new SessionBackendServer();

    @After
    public void tearDown() {
        // The property set in openSettings is process-wide, so it is removed here; otherwise a
        // later test would still see this closed server's address.
        System.clearProperty("rallaro.sessions.url");
        backend.close();
        // Releases the analytics instance the application set, so the next test's application can
        // set a new one.
        SegmentAnalytics.setSegment(null);
    }

    /**
     * Counts received messages that contain the quoted SetBlankScreen type. The tests take this as
     * a delta against a count read before the click, not as an absolute number.
     */
    private long blankScreenCommands() {
        return backend.getReceived().stream().filter(m -> m.contains("\"SetBlankScreen\"")).count();
    }

    /**
     * Joins S1, which has had [earlier] events, lets a Windows applet connect, and opens the
     * settings panel on the session screen as the remote-control screen opens it.
     */
    private RCSettingsFragment openSettings(String... earlier) throws InterruptedException {
        RallaRoApplication app = RallaRoApplication.instance;
        // Points the app at the stub first, ahead of the sign-in and activity start that follow.
        System.setProperty("rallaro.sessions.url", backend.url());
        RemoteControlSession.signIn(app, "'screen-blanking'");
        // Holds Robolectric's choreographer frame callbacks until time is advanced explicitly.
        ShadowChoreographer.setPaused(true);
        // The session and its earlier events are registered before the activity starts, so they
        // are already there when the activity joins.
        backend.addSession("S1");
        for (String event : earlier) backend.pushEvent("S1", event);
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, new Intent(app, SessionActivity.class)
                .putExtra("key_session_type", SessionType.Unattended)
                .putExtra("key_session_id", "S1")).setup().get();
        // Polls until the stub reports S1 joined. The later events are pushed only after this, so
        // the joined client is there to receive them.
        await("the join", () -> backend.isJoined("S1"));
        // Announces RemoteControl and ScreenBlanking as enabled for S1. This is the event stream
        // the settings rows are then built against.
        backend.pushEvent("S1", "{\"Type\":\"FeaturesEnabled\",\"Features\":[\"RemoteControl\",\"ScreenBlanking\"],\"SessionId\":\"S1\"}");
        // A Windows applet connects outside service mode, which gives the Windows host the
        // admin-mode test describes.
        backend.pushEvent("S1", "{\"Type\":\"ClientConnected\",\"AppletType\":\"Windows\",\"ClientInfo\":{\"CustomerName\":\"Bob\","
                + "\"OsFamily\":\"Windows\",\"IpAddress\":\"10.0.0.2\",\"UserAgent\":\"ua\"},\"SessionId\":\"S1\","
                + "\"IsInServiceMode\":false,\"Time\":\"2026-01-01T00:00:00Z\"}");
        // The end-session button becoming visible is the sign that the activity has handled the
        // connection before the settings open.
        await("the end-session button", () -> activity.findViewById(R.id.actionButton).getVisibility() == View.VISIBLE);

        // commitNow runs the replace at once, so the fragment is attached when this method
        // returns. Its list rows still bind later, hence the wait below.
        RCSettingsFragment settings = RCSettingsFragment.Companion.newInstance(new ArrayList<>(), 0);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, settings, "RCSettingsFragment").commitNow();
        // Each test takes the first switchView and progress views that findViewById reaches in the
        // list.
        await("the switch row", () -> settings.getListView().findViewById(R.id.switchView) != null);
        return settings;
    }

    @Test
    public void theBackendsBlankScreenStateEndsTheProgressAndSetsTheSwitch() throws InterruptedException {
        RCSettingsFragment settings = openSettings();
        SwitchWithProgressPreference blanking = settings.findPreference(settings.getString(R.string.KEY_PREF_SCREEN_BLANKING));
        SwitchCompat switchView = settings.getListView().findViewById(R.id.switchView);
        View progress = settings.getListView().findViewById(R.id.progress);
        // Read before the click, so the wait below looks for exactly one new command.
        long before = blankScreenCommands();

        // The click should send one SetBlankScreen command and put the row into its progress
        // state.
        switchView.performClick();
        await("the command", () -> blankScreenCommands() == before + 1);
        await("the progress", () -> progress.getVisibility() == View.VISIBLE);

        // the host reports its screen as not blanked
        backend.pushEvent("S1", "{\"Type\":\"CustomerEvent\",\"Event\":{\"Type\":\"ScreenBlankingSucceeded\",\"Blanked\":false},"
                + "\"SessionId\":\"S1\"}");
        // Progress turning INVISIBLE shows the event was handled. The asserts then check that the
        // switch took the reported value false, is shown again, and that no second command went
        // out.
        await("the switch", () -> progress.getVisibility() == View.INVISIBLE);
        assertFalse(blanking.isChecked());
        assertFalse(switchView.isChecked());
        assertEquals(View.VISIBLE, switchView.getVisibility());
        assertEquals(before + 1, blankScreenCommands());
    }

    /**
     * In an attended session (as the backend created it) of a Windows host the admin-mode switch
     * shows; it sends its command, and a failed elevation sets it back off.
     */
    @Test
    public void theAdminModeSwitchSendsItsCommandAndFollowsTheElevation() throws InterruptedException {
        RCSettingsFragment settings = openSettings("{\"Type\":\"Created\",\"CompanyId\":\"c1\",\"SessionId\":\"S1\","
                + "\"SessionType\":\"Attended\",\"SupportType\":\"Desktop\",\"RecordingEnabled\":false,\"SourceApp\":\"console\","
                + "\"CreatedByAgent\":{\"Name\":\"Ann\"}}");
        SwitchWithProgressPreference adminMode = settings.findPreference(settings.getString(R.string.KEY_PREF_ADMIN_MODE));
        assertTrue(adminMode.isVisible());
        SwitchCompat switchView = settings.getListView().findViewById(R.id.switchView);
        View progress = settings.getListView().findViewById(R.id.progress);

        switchView.performClick();
        // The flag travels as the string "true", not a JSON boolean, and the whole command is
        // matched as exact text.
        await("the command", () -> backend.getReceived().stream().anyMatch(m -> m.contains(
                "{\"SessionId\":\"S1\",\"Command\":{\"Type\":\"SetAutoAdminMode\",\"IsAutoAdminMode\":\"true\"}}")));
        // Sending the command does not end the progress; only the elevation result pushed next
        // should.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The elevation result sits inside the customer event's own Event. A failure should end
        // the progress and leave the switch off.
        backend.pushEvent("S1", "{\"Type\":\"CustomerEvent\",\"Event\":{\"Type\":\"ServiceElevationEvent\",\"Event\":"
                + "{\"Type\":\"ElevationFailed\",\"Reason\":\"Denied\"}},\"SessionId\":\"S1\"}");
        await("the switch", () -> progress.getVisibility() == View.INVISIBLE);
        assertFalse(adminMode.isChecked());
        assertFalse(switchView.isChecked());
    }
}
