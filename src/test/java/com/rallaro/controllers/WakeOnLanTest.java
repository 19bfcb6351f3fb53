// Waits here (move to src/test/java) until the older app compiles: RallaRoApplication, CommonUtils,
// LoginController, BrokerRestClient (signin), FragmentUrlWatcher (settings) and DontKeepActivity.
// Needs the older app's activities declared with an action-bar theme in the manifest.
package com.rallaro.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.common.ServiceLocator;
import brokerstandin.BrokerServer;

import com.rallaro.R;
import com.rallaro.views.WakeOnLanActivity;

import config.AppConfig;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import analytics.SegmentAnalytics;

/**
 * Waking a computer: WakeOnLanActivity asks the broker stand-in to wake the chosen host, then
 * polls the host list until the host is online and hands over to connecting.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeOnLanTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }

    BrokerServer broker;
    ActivityController<WakeOnLanActivity> controller;

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's host record, as the broker would see the machine's state change. */
    JSONObject standInHost(long key) throws Exception {
        Field f = BrokerServer.class.getDeclaredField("accounts");
        f.setAccessible(true);
        JSONObject accounts = (JSONObject) f.get(broker);
        JSONArray hosts = accounts.getJSONArray("users").getJSONObject(0).getJSONArray("memberships")
                .getJSONObject(0).getJSONArray("hosts");
        for (int i = 0; i < hosts.length(); i++) {
            if (hosts.getJSONObject(i).getLong("key") == key) return hosts.getJSONObject(i);
        }
        return null;
    }

    WakeOnLanActivity wake(long hostKey, String hostName) throws Exception {
        broker = com.rallaro.views.MyComputersTest.signIn(41);
        AppConfig.getInstance().hostId = hostKey;
        AppConfig.getInstance().hostName = hostName;
        // Created only: from onStart the screen's glow animation repeats without end.
        controller = Robolectric.buildActivity(WakeOnLanActivity.class).create();
        return controller.get();
    }

    @After
    public void tearDown() {
        ServiceLocator.getInstance().reset();
        if (broker != null) broker.close();
    }

    @Test
    public void wokenHostIsPolledUntilOnlineThenConnected() throws Exception {
        WakeOnLanActivity activity = wake(3, "Sleepy");
        assertEquals("Sleepy", ((TextView) activity.findViewById(R.id.wakingHostName)).getText().toString());
        ServiceLocator locator = ServiceLocator.getInstance();
        waitFor(() -> locator.pollTimer != null);
        assertNotNull(locator.channelTimer);

        // A poll while the host still sleeps changes nothing.
        new WakeOnLanController$3(locator).run();
        waitFor(() -> locator.hostListTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertNull(shadowOf(activity).getNextStartedActivity());

        standInHost(3).put("status", 7);
        new WakeOnLanController$3(locator).run();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.rallaro.views.AuthenticatingActivity", started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(locator.pollTimer);
    }

    @Test
    public void wakeUpTimeoutEndsTheWaitWithTheHostsName() throws Exception {
        WakeOnLanActivity activity = wake(3, "Sleepy");
        ServiceLocator locator = ServiceLocator.getInstance();
        waitFor(() -> locator.pollTimer != null);

        new WakeOnLanController$2(locator).run();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Sleepy"));
        assertNull(locator.pollTimer);
    }
}
