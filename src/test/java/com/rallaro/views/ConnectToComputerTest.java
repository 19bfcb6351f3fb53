package com.rallaro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import brokerstandin.BrokerServer;

import com.quamevio.viewer.Authentication.CChannelMessenger;
import com.rallaro.R;
import com.rallaro.RallaRoApplication;
import com.rallaro.controllers.InSessionController;

import core.CommPipe;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import remotehost.RemoteHost;
import analytics.SegmentAnalytics;

/**
 * Issue 6 end to end: an online row of My Computers connects. AuthenticatingActivity asks the
 * broker stand-in for the session (ConnectHostTask), the port probes and the HTTP agent reach the
 * remote-host stand-in, the messenger pipe joins, and when the host begins the session the viewer
 * (RallaRoActivity) opens.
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

    @Test(timeout = 120000)
    public void onlineRowConnectsThroughTheBrokerToTheHostAndOpensTheViewer() throws Exception {
        host = new RemoteHost(SESSION, "Supports256Bit=0");
        host.expectPipe("channel_generic3", "AES/CTR/NoPadding", "session-key", "Messenger", 0);
        broker = MyComputersTest.signIn("{\"users\":[{\"email\":\"ann@example.com\",\"password\":\"pw\","
                + "\"memberships\":[{\"key\":41,\"company\":\"Acme\",\"status\":1,\"hosts\":["
                + "{\"key\":1,\"name\":\"Desk\",\"status\":7,\"build\":600,\"os\":\"Windows 10\",\"proxyPort\":\""
                + host.port + "\",\"sessionId\":" + SESSION + ",\"sessionKey\":\"session-key\"}]}]}]}", 41);
        // The root alert counts as answered: the build host has an su binary on its PATH.
        RallaRoApplication.instance.foregroundWatcher.lastCheckTime = System.currentTimeMillis();

        ActivityController<NavigationActivity> list = Robolectric.buildActivity(NavigationActivity.class);
        MyComputersFragment fragment = MyComputersTest.openList(list);
        MyComputersTest.row(fragment, "Desk").findViewById(R.id.rowPhone).performClick();
        Intent authenticating = shadowOf(list.get()).getNextStartedActivity();
        AuthenticatingActivity activity = Robolectric.buildActivity(AuthenticatingActivity.class, authenticating).setup().get();

        await(() -> !host.joined.isEmpty());
        CommPipe hostEnd = host.acceptPipe(1000);
        assertNotNull("the messenger pipe joined the host", hostEnd);
        hostEnd.outputChannel.write(CChannelMessenger.encode("beginSession", "configFlags=16777216"));

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(InSessionController.getInstance().started);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(RallaRoActivity.class.getName(), viewer.getComponent().getClassName());
    }
}
