// Waits here (move to src/test/java) until the older app compiles: RallaRoApplication, CommonUtils,
// LoginController, BrokerRestClient (signin), FragmentUrlWatcher (settings) and DontKeepActivity.
// Needs the older app's activities declared with an action-bar theme in the manifest.
package com.rallaro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.broker.BrokerRestClient;
import app.common.TaggedDispatcher;
import app.computerlist.MembershipItem;
import brokerstandin.BrokerServer;

import com.citrix.g2p.interfaces.rest.protobuf.RestMessages;
import com.rallaro.R;
import com.rallaro.utils.CommonUtils;

import config.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import session.ConnectionManager;
import state.BiometricHelper;
import analytics.SegmentAnalytics;

/**
 * The older app's home after sign-in: NavigationActivity shows My Computers, fetched from the
 * broker stand-in, and a row hands over to connecting or waking its host.
 */
@RunWith(RobolectricTestRunner.class)
public class MyComputersTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }

    /**
     * One user with two memberships: key 41 (Acme) holds five hosts with statuses 7, 6, 13, 11 and
     * 10, and key 42 (Empty Co) holds none. The tests below expect status 7 (Desk) to be openable,
     * 6 (Laptop) to be offline, 13 (Sleepy) to open wake-on-LAN, 11 (Busy) to be openable and 10
     * (Locked) to need a one-time password.
     */
    static final String ACCOUNTS = "{\"users\":[{\"email\":\"ann@example.com\",\"password\":\"pw\","
            + "\"memberships\":[{\"key\":41,\"company\":\"Acme\",\"status\":1,\"hosts\":["
            + "{\"key\":1,\"name\":\"Desk\",\"status\":7,\"build\":600,\"os\":\"Windows 10\",\"lastOnlineChange\":\"2023-04-05 06:07:08 PST\"},"
            + "{\"key\":2,\"name\":\"Laptop\",\"status\":6,\"build\":600,\"os\":\"MacOSX 14\"},"
            + "{\"key\":3,\"name\":\"Sleepy\",\"status\":13,\"build\":600,\"os\":\"Windows 11\",\"wakeupTimeout\":120},"
            + "{\"key\":4,\"name\":\"Busy\",\"status\":11,\"build\":600,\"os\":\"Windows 11\"},"
            + "{\"key\":6,\"name\":\"Locked\",\"status\":10,\"build\":600,\"os\":\"Windows 11\"}]},"
            + "{\"key\":42,\"company\":\"Empty Co\",\"status\":1,\"hosts\":[]}]}]}";

    /**
     * Closed in tearDown; it stays null in a test that never signs in.
     */
    BrokerServer broker;

    /** Starts the stand-in, signs in and keeps the given memberships, as the sign-in flow does. */
    public static BrokerServer signIn(long... membershipKeys) throws Exception {
        return signIn(ACCOUNTS, membershipKeys);
    }

    static BrokerServer signIn(String accounts, long... membershipKeys) throws Exception {
        File file = File.createTempFile("accounts", ".json");
        Files.write(file.toPath(), accounts.getBytes(StandardCharsets.UTF_8));
        BrokerServer server = new BrokerServer(file);
        server.trustCertificate();
        // commit writes synchronously, so the new server is stored before the client below is
        // rebuilt.
        CommonUtils.prefs.edit().putString("DEFAULT_SERVER", server.host()).commit();
        BrokerRestClient.instance = null; // the client reads the server once
        AppConfig.getInstance().sessionId = BrokerRestClient.getInstance().authenticate("ann@example.com", "pw", "").authToken;
        ArrayList<MembershipItem> memberships = new ArrayList<>();
        for (long key : membershipKeys) {
            // Any key other than 41 is labelled Empty Co, so passing 42 gives the empty membership
            // and passing 41 gives Acme.
            memberships.add(new MembershipItem(key == 41 ? "Acme" : "Empty Co", 1, key, false, false));
        }
        // The sign-in flow's chosen memberships are set directly on the ConnectionManager
        // singleton, which the list reads them from.
        ConnectionManager.getInstance().memberships = memberships;
        // Cleared so that openList's wait for a non-null host list only passes once this test's
        // fetch has filled it.
        BiometricHelper.getInstance().hosts = null;
        return server;
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 s, idling the main looper each round. It
     * returns without failing if the condition never holds, so the caller's assertions report the
     * failure. The last idle runs anything the final round posted.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup drives the activity through create, start and resume, after which the fragment is
     * looked up by its "MyComputers" tag. The method waits until the hosts have been fetched and
     * the progress fragment has been removed.
     */
    static MyComputersFragment openList(ActivityController<NavigationActivity> controller) throws InterruptedException {
        NavigationActivity activity = controller.setup().get();
        MyComputersFragment fragment = (MyComputersFragment)
                activity.getSupportFragmentManager().findFragmentByTag("MyComputers");
        assertNotNull(fragment);
        waitFor(() -> BiometricHelper.getInstance().hosts != null && fragment.progressFragment == null);
        return fragment;
    }

    /**
     * Each position is built fresh with a null convert view, and the first row whose name view
     * reads exactly the given name is returned. Rows without a name view, such as the membership
     * header, are skipped, and null is returned if no row matches.
     */
    static View row(MyComputersFragment fragment, String name) {
        ListAdapter adapter = fragment.computerAdapter.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, fragment.computerAdapter.listView);
            TextView text = row.findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // withBiometricsOnARowConnectsOnlyAfterThePromptSucceeds turns this on, so every test
        // resets it.
        CommonUtils.setBiometricsEnabled(false); // the preferences object outlives the test
        if (broker != null) {
            broker.close();
        }
    }

    @Test
    public void listShowsTheMembersComputersFromTheBroker() throws Exception {
        broker = signIn(41);
        MyComputersFragment fragment = openList(Robolectric.buildActivity(NavigationActivity.class));

        ListAdapter adapter = fragment.computerAdapter.listView.getAdapter();
        assertEquals(6, adapter.getCount()); // the membership header and its five computers
        View desk = row(fragment, "Desk");
        assertTrue(desk.findViewById(R.id.rowPhone).isEnabled());
        assertEquals(View.VISIBLE, desk.findViewById(R.id.lastOnlineChange).getVisibility());
        // The list is in the fragment's view.
        assertTrue(((android.view.ViewGroup) fragment.getView()).getChildCount() > 0);
    }

    @Test
    public void offlineComputerIsShownButCannotBeOpened() throws Exception {
        broker = signIn(41);
        MyComputersFragment fragment = openList(Robolectric.buildActivity(NavigationActivity.class));

        View laptop = row(fragment, "Laptop");
        View rowView = laptop.findViewById(R.id.rowPhone);
        // An offline row is both disabled and given no click listener, so neither path can open
        // it.
        assertFalse(rowView.isEnabled());
        assertFalse(rowView.hasOnClickListeners());
        // An alpha of 127, about half of 255, is what dims the offline host's icon.
        assertEquals(127, ((android.widget.ImageView) laptop.findViewById(R.id.icon)).getImageAlpha());
    }

    @Test
    public void emptyMembershipShowsTheNoComputersPage() throws Exception {
        // Only the empty membership is kept, so there are no hosts to list and the fragment shows
        // its homepage view instead.
        broker = signIn(42);
        MyComputersFragment fragment = openList(Robolectric.buildActivity(NavigationActivity.class));

        assertNotNull(fragment.getView().findViewById(R.id.homepage));
    }

    @Test
    public void statusDecidesWhatARowOffers() throws Exception {
        broker = signIn(41);
        MyComputersFragment fragment = openList(Robolectric.buildActivity(NavigationActivity.class));

        // In session and wake-on-LAN hosts can be opened; a host needing a one-time password
        // explains it and can't be opened.
        assertTrue(row(fragment, "Busy").findViewById(R.id.rowPhone).hasOnClickListeners());
        assertTrue(row(fragment, "Sleepy").findViewById(R.id.rowPhone).hasOnClickListeners());
        View locked = row(fragment, "Locked");
        assertEquals(fragment.getString(R.string.status_needsotp),
                ((TextView) locked.findViewById(R.id.shared)).getText().toString());
        assertFalse(locked.findViewById(R.id.rowPhone).hasOnClickListeners());
    }

    /** Clicks the row of [name] in the list: host [hostId] is chosen and the [screen] activity starts. */
    private void clickingRowStarts(String name, long hostId, String screen) throws Exception {
        // Signs in and opens the list, then clicks the named row. The test checks that AppConfig's
        // hostId was set to the row's key and that the next started activity has the expected
        // class name.
        broker = signIn(41);
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class);
        MyComputersFragment fragment = openList(controller);

        row(fragment, name).findViewById(R.id.rowPhone).performClick();

        assertEquals(hostId, AppConfig.getInstance().hostId);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(screen, started.getComponent().getClassName());
    }

    @Test
    public void onlineRowHandsOverToConnecting() throws Exception {
        clickingRowStarts("Desk", 1L, "com.rallaro.views.AuthenticatingActivity");
    }

    @Test
    public void withBiometricsOnARowConnectsOnlyAfterThePromptSucceeds() throws Exception {
        // The permission, the shadow manager's canAuthenticate and the app's biometrics preference
        // are all set before the list opens.
        broker = signIn(41);
        android.app.Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_BIOMETRIC);
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        CommonUtils.setBiometricsEnabled(true);
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class);
        MyComputersFragment fragment = openList(controller);
        View desk = row(fragment, "Desk").findViewById(R.id.rowPhone);

        desk.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes what it returns, so a null here means the click itself
        // started nothing while the prompt is pending.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        ShadowBiometricPrompt.cancelCurrentSession();
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled prompt also starts nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // A second click on the same row opens a new prompt; only this one is allowed to succeed.
        desk.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.rallaro.views.AuthenticatingActivity", started.getComponent().getClassName());
    }

    @Test
    public void sleepingRowOpensWakeOnLan() throws Exception {
        clickingRowStarts("Sleepy", 3L, WakeOnLanActivity.class.getName());
    }

    @Test
    public void refreshFetchesTheListAgain() throws Exception {
        broker = signIn(41);
        MyComputersFragment fragment = openList(Robolectric.buildActivity(NavigationActivity.class));
        // The first fetch's list object is kept so that refresh can be detected by identity, since
        // the broker returns the same hosts both times.
        ArrayList first = BiometricHelper.getInstance().hosts;

        // A bare RoboMenuItem carrying the refresh id is passed straight to the handler, with no
        // menu inflated.
        fragment.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.refresh));
        // Waits until both a new list object is present and the progress fragment is gone again.
        waitFor(() -> BiometricHelper.getInstance().hosts != first && fragment.progressFragment == null);

        assertTrue(BiometricHelper.getInstance().hosts != first);
        assertNull(fragment.progressFragment);
    }
}
