package com.rallaro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import brokerstandin.BrokerServer;

import app.auth.AuthStep;

import com.rallaro.R;
import com.rallaro.RallaRoApplication;
import com.rallaro.controllers.InSessionController;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import remotehost.RemoteHost;
import analytics.SegmentAnalytics;

/**
 * End to end: an online row of My Computers connects. AuthenticatingActivity asks the
 * broker stand-in for the session (ConnectHostTask), the port probes and the HTTP agent reach the
 * remote-host stand-in, the messenger pipe joins and the host asks for its access code (SRP). With
 * the right code the host begins the session and the viewer (RallaRoActivity) opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectToComputerTest {
    static final int SESSION = 4711;
    BrokerServer broker;
    RemoteHost host;

    @After
    public void tearDown() throws Exception {
        InSessionController.getInstance().disconnect(true);
        InSessionController.instance = null;
        if (broker != null) broker.close();
        if (host != null) host.close();
        SegmentAnalytics.setSegment(null);
    }

    /** Runs the main looper (the tasks' results land there) until the condition holds, up to 30 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    AuthenticatingActivity activity;
    Intent authenticating;

    /** Connects the row of Desk, whose host asks for the access code "pw", up to the code's page. */
    @Before
    public void connectUpToTheAccessCode() throws Exception {
        host = new RemoteHost(SESSION, "Supports256Bit=0");
        host.expectPipe("channel_generic3", "AES/CTR/NoPadding", "session-key", "Messenger", 0);
        host.accessCode = "pw";
        broker = MyComputersTest.signIn("{\"users\":[{\"email\":\"ann@example.com\",\"password\":\"pw\","
                + "\"memberships\":[{\"key\":41,\"company\":\"Acme\",\"status\":1,\"hosts\":["
                + "{\"key\":1,\"name\":\"Desk\",\"status\":7,\"build\":600,\"os\":\"Windows 10\",\"proxyPort\":\""
                + host.port + "\",\"sessionId\":" + SESSION + ",\"sessionKey\":\"session-key\"}]}]}]}", 41);
        // The root alert counts as answered: the build host has an su binary on its PATH.
        RallaRoApplication.instance.foregroundWatcher.lastCheckTime = System.currentTimeMillis();

        ActivityController<NavigationActivity> list = Robolectric.buildActivity(NavigationActivity.class);
        MyComputersFragment fragment = MyComputersTest.openList(list);
        MyComputersTest.row(fragment, "Desk").findViewById(R.id.rowPhone).performClick();
        authenticating = shadowOf(list.get()).getNextStartedActivity();
        activity = Robolectric.buildActivity(AuthenticatingActivity.class, authenticating).setup().get();
        await(() -> activity.connection.authStep != null && activity.connection.authStep.input != null);
        assertEquals(activity.getString(R.string.enter_Access_Code_2), dialogTitle());
    }

    String dialogTitle() {
        return shadowOf((AlertDialog) activity.connection.authStep.dialog).getTitle().toString();
    }

    /** Types the code into the page shown and presses OK. */
    void enter(String code) {
        AuthStep page = activity.connection.authStep;
        page.input.setText(code);
        ((AlertDialog) page.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test(timeout = 120000)
    public void rightAccessCodeRunsTheSessionWithTheKeyBothSidesDerived() throws Exception {
        enter("pw");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(InSessionController.getInstance().started);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(RallaRoActivity.class.getName(), viewer.getComponent().getClassName());
        // the screen pipe goes out with the key the app's SRP left, which the host derived on its own
        assertEquals(host.sessionKey, new String(InSessionController.getInstance().authTokenBytes));
    }

    @Test(timeout = 120000)
    public void wrongAccessCodeIsAskedForAgainAndStartsNoSession() throws Exception {
        AuthStep first = activity.connection.authStep;
        enter("wrong");
        await(() -> activity.connection.authStep != first && activity.connection.authStep.input != null);
        assertEquals(activity.getString(R.string.invalidAccessCode), dialogTitle());
        String text = shadowOf((AlertDialog) activity.connection.authStep.dialog).getMessage().toString();
        assertTrue(text, text.endsWith(activity.getString(R.string.incorrectAccessCode)));
        assertFalse(InSessionController.getInstance().started);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(host.sessionKey);
    }

    /** Cancel on the access code's page: the host ends the session and the app goes back to the list. */
    @Test(timeout = 120000)
    public void cancellingTheAccessCodeGoesBackToTheList() throws Exception {
        ((AlertDialog) activity.connection.authStep.dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(InSessionController.getInstance().client);
    }

    /** The host ends the session, then the row connects to it again: its hello is refused as a session it doesn't hold. */
    @Test(timeout = 120000)
    public void connectingAgainToASessionTheHostEndedShowsItExpired() throws Exception {
        activity.getOnBackPressedDispatcher().onBackPressed();
        host.closeSession(105);
        // the broker still hands out the session
        AuthenticatingActivity again = Robolectric.buildActivity(AuthenticatingActivity.class, authenticating).setup().get();
        await(() -> again.errorMessage != null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.g2P_Error), shadowOf(shown).getTitle().toString());
        assertEquals(again.getString(R.string.session_Expired), shadowOf(shown).getMessage().toString());
    }
}
