package com.rallaro.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import analytics.SegmentAnalytics;

import app.common.TaggedDispatcher;
import app.computerlist.SessionParams;

import brokerstandin.BrokerServer;

import com.quamevio.client.GoToUserInterface;
import com.quamevio.client.RemoteSessionClient;
import com.quamevio.viewer.TextureLayer;
import com.quamevio.viewer.Authentication.AuthenticationView;
import com.rallaro.R;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.CommonUtils;

import config.AppConfig;

import core.CommPipe;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import remotehost.RemoteHost;

/**
 * The older viewer's in-session UI in RallaRoActivity as the app opens it: the session's
 * client (InSessionController.createAndLaunchViewer, as the port checks leave it) authenticates
 * with the remote-host stand-in (its access code, SRP), the host begins the session, and the
 * viewer the client starts joins the screen pipe with the key both sides derived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RallaRoActivityTest.WindowKeyboardToggle.class)
public class RallaRoActivityTest {
    /**
     * Robolectric's input method manager tracks no served view, so toggleSoftInputFromWindow would
     * do nothing: here it toggles as for the focused window, as the device does.
     */
    @Implements(InputMethodManager.class)
    public static class WindowKeyboardToggle extends ShadowInputMethodManager {
        @Implementation
        protected void toggleSoftInputFromWindow(IBinder windowToken, int showFlags, int hideFlags) {
            toggleSoftInput(showFlags, hideFlags);
        }
    }

    static final int SESSION = 4711;
    static final String CTR = "AES/CTR/NoPadding";
    RemoteHost host;
    CommPipe screenEnd;
    ActivityController<RallaRoActivity> viewer;
    RallaRoActivity activity;
    GoToUserInterface ui;

    /** Runs the main looper until the condition holds, up to 30 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void openSession() throws Exception {
        host = new RemoteHost(SESSION, "Supports256Bit=0");
        host.setVar("broker.member", "Ann");
        host.expectPipe("channel_generic3", CTR, "session-key", "Messenger", 0);
        host.accessCode = "code";
        // the connecting screen in front, as AuthenticatingActivity registers itself
        AuthenticatingActivity connecting = Robolectric.buildActivity(AuthenticatingActivity.class).get();
        TaggedDispatcher.getInstance().setActivity(connecting);
        InSessionController.instance = null; // a new session's controller, as in a new process
        InSessionController controller = InSessionController.getInstance();
        AuthenticationView auth = new AuthenticationView(connecting);
        controller.authCallback = auth;
        controller.sessionInfo = new Session(host.port);
        controller.agentPorts.add(host.port);
        controller.commPipePorts.add(host.port);
        controller.createAndLaunchViewer();

        // the host asks for its access code (SRP) and begins the session once it is right
        await(() -> auth.authStep != null && auth.authStep.input != null);
        auth.authStep.input.setText("code");
        ((AlertDialog) auth.authStep.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(connecting).peekNextStartedActivity() != null);
        Intent intent = shadowOf(connecting).getNextStartedActivity();
        assertEquals(RallaRoActivity.class.getName(), intent.getComponent().getClassName());

        // the screen pipe's host end takes the key the host derived on its own
        viewer = Robolectric.buildActivity(RallaRoActivity.class, intent).setup();
        activity = viewer.get();
        ui = activity.userInterface;
        screenEnd = host.acceptPipe(20000);
        assertNotNull("the screen pipe joined", screenEnd);
        await(() -> ui.screenSharingStarted);
        // the host's first frame (display info, end) puts the session's view on screen
        screenEnd.outputChannel.write(frame(24));
        await(() -> activity.findViewById(R.id.disconnect) != null);
    }

    /** A frame of the host's 8 by 4 screen at a colour depth: display info, end. */
    static byte[] frame(int depth) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(0xC8);
        d.writeShort(8);
        d.writeShort(4);
        d.writeByte(1);
        d.writeByte(depth);
        d.write(new byte[16]);
        if (depth == 8) d.write(new byte[256 * 4]); // its palette
        d.writeLong(0x0000000000080004L); // its one rectangle: 0,0, 8 by 4
        d.writeByte(0xD0);
        d.write(new byte[64]);
        return bytes.toByteArray();
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null && !activity.isDestroyed()) viewer.pause().stop().destroy();
        InSessionController.getInstance().disconnect(true);
        InSessionController.instance = null;
        TaggedDispatcher.getInstance().reset();
        host.close();
        SegmentAnalytics.setSegment(null);
    }

    @Test(timeout = 120000)
    public void disconnectFromTheToolbarEndsTheSessionWithBye() throws Exception {
        ui.findViewById(R.id.disconnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ui.dialogManager.currentDialog.dialog;
        assertEquals(activity.getString(R.string.end_Session), shadowOf(confirm).getTitle().toString());
        assertEquals("Do you want to disconnect from Ann?", shadowOf(confirm).getMessage().toString());

        RemoteSessionClient client = InSessionController.getInstance().client;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // the list comes back to the top, which finishes the viewer
        viewer.pause().stop().destroy();
        assertEquals("BYE", String.valueOf(client.state));
        await(() -> "exit".equals(host.getVar("agent2.state")));
    }

    /** Ends from the host's side: the session ends with the app's own message in the viewer. */
    @Test(timeout = 120000)
    public void hostQuittingEndsTheSessionWithTheAppsMessage() throws Exception {
        host.setVar("agent1.exitReason", "userQuit");
        host.setVar("agent1.state", "exit");
        host.setVar("commsrv.agent1", "exit");
        await(() -> ui.dialogManager.currentDialog != null);
        AlertDialog ended = ui.dialogManager.currentDialog.dialog;
        assertEquals(activity.getString(R.string.disconnected_Text), shadowOf(ended).getTitle().toString());
        assertEquals(activity.getString(R.string.disconnected), shadowOf(ended).getMessage().toString());
        assertEquals("BYE", String.valueOf(InSessionController.getInstance().client.state));
    }

    /** The comm server closes the session, then answers 102 (104 and 105 stop the agent the same way). */
    @Test(timeout = 120000)
    public void sessionClosedAtTheServerShowsTheLostConnectionAndStopsTheAgent() throws Exception {
        RemoteSessionClient client = InSessionController.getInstance().client;
        host.closeSession(102);
        await(() -> ui.dialogManager.currentDialog != null);
        AlertDialog ended = ui.dialogManager.currentDialog.dialog;
        assertEquals(activity.getString(R.string.connection_Lost), shadowOf(ended).getTitle().toString());
        assertEquals(activity.getString(R.string.lost_connection_with_host), shadowOf(ended).getMessage().toString());
        await(() -> !client.agent.pollThread.isAlive());
    }

    /** A screen at a depth the viewer doesn't draw asks for the host's preferences, naming the host's member. */
    @Test(timeout = 120000)
    public void unsupportedColourDepthAsksToUpdateTheHostPreferences() throws Exception {
        screenEnd.outputChannel.write(frame(16));
        await(() -> ui.dialogManager.currentDialog != null);
        AlertDialog update = ui.dialogManager.currentDialog.dialog;
        assertEquals(activity.getString(R.string.update_preferences), shadowOf(update).getTitle().toString());
        assertEquals("The screen shared by Ann uses a color depth that this app does not support. Please update the host preferences.",
                shadowOf(update).getMessage().toString());
    }

    /** An 8-bit screen, palette and all, asks for the host's preferences; the 24-bit one after it is drawn. */
    @Test(timeout = 120000)
    public void eightBitScreenAsksForThePreferencesAndTheNextScreenIsDrawn() throws Exception {
        screenEnd.outputChannel.write(frame(8));
        await(() -> ui.dialogManager.currentDialog != null && !(ui.controller.renderState.loader instanceof TextureLayer));
        assertEquals(activity.getString(R.string.update_preferences), shadowOf(ui.dialogManager.currentDialog.dialog).getTitle().toString());
        screenEnd.outputChannel.write(frame(24));
        await(() -> ui.controller.renderState.loader instanceof TextureLayer);
    }

    @Test(timeout = 120000)
    public void idleWarningShowsItsCountdownAndKeepActiveTellsTheHost() throws Exception {
        // a warning is shown at most once a minute, counted from the device's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.setVar("agent1.pushDataR", "30");
        host.setVar("agent1.pushCmd", "1&timeoutWarning");
        await(() -> ui.dialogManager.currentDialog != null);
        AlertDialog warning = ui.dialogManager.currentDialog.dialog;
        assertEquals(activity.getString(R.string.inactivity_Warning), shadowOf(warning).getTitle().toString());
        // the countdown's first tick comes at once, with the seconds left cut to whole seconds
        int left = secondsLeft(shadowOf(warning).getMessage().toString());
        assertTrue(left == 29 || left == 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(left - 10, secondsLeft(shadowOf(warning).getMessage().toString()));

        // the host takes the viewer's info, its first command, so the next one can follow
        await(() -> host.getVar("master.pushCmdR") != null);
        host.setVar("agent1.pushCmdR", host.getVar("master.pushCmdR"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> host.getVar("master.pushCmdR") != null && host.getVar("master.pushCmdR").endsWith("&resetInactivity"));
    }

    static int secondsLeft(String message) {
        String prefix = "The session with Ann will end in ";
        assertTrue(message, message.startsWith(prefix) && message.endsWith(" seconds because of inactivity."));
        return Integer.parseInt(message.substring(prefix.length(), message.indexOf(' ', prefix.length())));
    }

    @Test(timeout = 120000)
    public void keyBarKeyReachesTheHost() throws Exception {
        // what the layout does when the soft keyboard comes up (Robolectric shows no IME insets)
        ui.setKeyboardBarVisible(true);
        activity.findViewById(R.id.esc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        byte[] sent = new byte[8];
        new DataInputStream(screenEnd.inputStream).readFully(sent);
        assertArrayEquals(new byte[]{1, 0, 27, 0x10, 2, 0, 27, 0x10}, sent);
    }

    /** Ctrl from the key bar holds for one typed key, on the host and on the bar alike. */
    @Test(timeout = 120000)
    public void typedKeyReleasesTheKeyBarsCtrl() throws Exception {
        ui.setKeyboardBarVisible(true);
        CompoundButton ctrl = activity.findViewById(R.id.ctrl);
        ctrl.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ctrl.isChecked());
        View surface = ui.controller.surfaceView;
        surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
        shadowOf(Looper.getMainLooper()).idle();
        byte[] sent = new byte[16];
        new DataInputStream(screenEnd.inputStream).readFully(sent);
        // Ctrl down, c down and up with Ctrl, Ctrl up
        assertArrayEquals(new byte[]{1, 0, 17, 0x12, 1, 0, 'c', 2, 2, 0, 'c', 2, 2, 0, 17, 0x10}, sent);
        assertTrue(!ctrl.isChecked());
    }

    /** A word the soft keyboard composes and commits through the screen's input connection. */
    @Test(timeout = 120000)
    public void textTypedOnTheSoftKeyboardReachesTheHost() throws Exception {
        // the gesture guide that the session opens with closes, and the viewer's window has focus
        ShadowDialog.getLatestDialog().findViewById(R.id.CloseGestureGuide).performClick();
        viewer.windowFocusChanged(true);
        ui.findViewById(R.id.keyboard).performClick();
        InputConnection input = ui.controller.surfaceView.onCreateInputConnection(new EditorInfo());
        input.setComposingText("H", 1);
        input.setComposingText("Hi", 1);
        input.commitText("Hi", 1);
        shadowOf(Looper.getMainLooper()).idle();
        // each character's key down and up, on the screen that the keyboard button focused
        byte[] sent = new byte[16];
        new DataInputStream(screenEnd.inputStream).readFully(sent);
        assertArrayEquals(new byte[]{1, 0, 'H', 0, 2, 0, 'H', 0, 1, 0, 'i', 0, 2, 0, 'i', 0}, sent);
    }

    /** The control bar lies clear of the window's bars: a touch at the Menu button's centre opens the menu. */
    @Test(timeout = 120000)
    public void touchOnTheMenuButtonOpensTheMenu() throws Exception {
        View menu = ui.findViewById(R.id.dynamicMenu);
        int[] at = new int[2];
        menu.getLocationInWindow(at);
        float x = at[0] + menu.getWidth() / 2f;
        float y = at[1] + menu.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.dynamicMenuBackground).getVisibility());
    }

    /** On a 320 dp phone with the pen's right-click toggle showing, the control bar's labels stay on one line. */
    @Test(timeout = 120000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void controlBarLabelsStayOnOneLineBesideTheRightClickToggle() throws Exception {
        ui.setMouseMode(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.toggleRightClick).getVisibility());
        for (int id : new int[]{R.id.keyboard, R.id.dynamicMenu, R.id.disconnect}) {
            TextView button = ui.findViewById(id);
            assertEquals(button.getText() + " on one line", 1, button.getLineCount());
        }
    }

    /** A Mac chosen from the list: the key bar shows its Win key as Cmd. */
    @Test(timeout = 120000)
    public void macFromTheListShowsTheKeyBarsCmdKey() throws Exception {
        try (BrokerServer broker = MyComputersTest.signIn("{\"users\":[{\"email\":\"ann@example.com\",\"password\":\"pw\","
                + "\"memberships\":[{\"key\":41,\"company\":\"Acme\",\"status\":1,\"hosts\":["
                + "{\"key\":5,\"name\":\"iMac\",\"status\":7,\"build\":600,\"os\":\"MacOSX 14\"}]}]}]}", 41)) {
            MyComputersFragment list = MyComputersTest.openList(Robolectric.buildActivity(NavigationActivity.class));
            MyComputersTest.row(list, "iMac").findViewById(R.id.rowPhone).performClick();
        }
        ui.setKeyboardBarVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        TextView win = activity.findViewById(R.id.win);
        AppConfig.getInstance().isMac = false; // the next session's computer is chosen anew
        assertEquals(0, win.getMaxLines());
        assertEquals(R.drawable.toggle_cmd_keyboard_button, shadowOf(win.getBackground()).getCreatedFromResId());
        // the Cmd art unsqueezed, the other keys' labels on one line, the bar whole on screen
        assertTrue(win.getWidth() >= win.getBackground().getIntrinsicWidth());
        ViewGroup keys = activity.findViewById(R.id.keyboard_container_phone);
        for (int i = 0; i < keys.getChildCount(); i++) {
            TextView key = (TextView) keys.getChildAt(i);
            int[] at = new int[2];
            key.getLocationInWindow(at);
            assertTrue(key.getText() + " on one line", key == win || key.getLineCount() == 1);
            assertTrue(key.getText() + " on screen", at[1] + key.getHeight() <= activity.getWindow().getDecorView().getHeight());
        }
    }

    @Test(timeout = 120000)
    public void functionKeyPanelSendsItsKeyAndCloses() throws Exception {
        ui.setKeyboardBarVisible(true);
        activity.findViewById(R.id.function).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.findViewById(R.id.fnkeys);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.fn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        byte[] sent = new byte[8];
        new DataInputStream(screenEnd.inputStream).readFully(sent);
        assertArrayEquals(new byte[]{1, 0, 112, 0x10, 2, 0, 112, 0x10}, sent);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test(timeout = 120000)
    public void mouseButtonTurnsThePointerOffAndKeepsTheChoice() throws Exception {
        assertEquals(1, ui.controller.keyMapper.mode);
        ui.findViewById(R.id.mouseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ui.controller.keyMapper.mode);
        assertEquals(activity.getString(R.string.mouseOff), ShadowToast.getTextOfLatestToast());
        assertEquals("False", CommonUtils.prefs.getString("USER_SHOW_MOUSE", null));
        // the preferences outlive the test's application: the next session shows the mouse again
        CommonUtils.setShowMouse(true);
    }

    @Test(timeout = 120000)
    public void rightClickFromTheMenuMakesTheNextTapARightClick() throws Exception {
        // with the mouse pointer off (the pointer's hit test needs a frame the GL thread drew)
        ui.findViewById(R.id.mouseButton).performClick();
        ui.findViewById(R.id.setRightClick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommonUtils.setShowMouse(true);
        assertEquals(activity.getString(R.string.setRightClickAction), ShadowToast.getTextOfLatestToast());
        long t = android.os.SystemClock.uptimeMillis() + 1000;
        View surface = ui.controller.surfaceView;
        surface.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1));
        surface.dispatchTouchEvent(fingers(t, t + 100, MotionEvent.ACTION_UP, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // the right button goes down and up where the finger tapped
        byte[] press = new byte[8];
        byte[] release = new byte[8];
        new DataInputStream(screenEnd.inputStream).readFully(press);
        new DataInputStream(screenEnd.inputStream).readFully(release);
        assertArrayEquals(new byte[]{3, press[1], press[2], press[3], press[4], 0x40, 0, 0}, press);
        assertArrayEquals(new byte[]{3, press[1], press[2], press[3], press[4], 0, 0, 0}, release);
        assertTrue("the right click is used up", !ui.rightClickEnabled);
    }

    @Test(timeout = 120000)
    public void threeFingerTapTogglesTheSoftKeyboard() throws Exception {
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        assertTrue(!shadowOf(keyboard).isSoftInputVisible());
        long t = android.os.SystemClock.uptimeMillis() + 1000;
        View surface = ui.controller.surfaceView;
        surface.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1));
        surface.dispatchTouchEvent(fingers(t, t + 50, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        surface.dispatchTouchEvent(fingers(t, t + 100, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3));
        surface.dispatchTouchEvent(fingers(t, t + 150, MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3));
        surface.dispatchTouchEvent(fingers(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        surface.dispatchTouchEvent(fingers(t, t + 250, MotionEvent.ACTION_UP, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    /** Up to three fingers, 30 px apart on a row. */
    static MotionEvent fingers(long downTime, long time, int action, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 40 + 30 * i;
            coords[i].y = 50;
        }
        return MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test(timeout = 120000)
    public void gestureHelpShowsItsGuideAndCloses() throws Exception {
        ui.findViewById(R.id.gestureHelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertNotNull(guide.findViewById(R.id.CheckBox_ShowGestureGuide));
        guide.findViewById(R.id.CloseGestureGuide).performClick();
        assertTrue(!guide.isShowing());
    }

    @Test(timeout = 120000)
    public void preferencesFromTheMenuAskTheHost() throws Exception {
        // the host takes the viewer's info, its first command, so the next one can follow
        await(() -> host.getVar("master.pushCmdR") != null);
        host.setVar("agent1.pushCmdR", host.getVar("master.pushCmdR"));
        ui.findViewById(R.id.showPrefs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> host.getVar("master.pushCmdR") != null && host.getVar("master.pushCmdR").endsWith("&showPrefs"));
    }

    @Test(timeout = 120000)
    public void inactivityEndShowsItsDialogAndReconnectConnectsAgain() throws Exception {
        // the remote agent's end is read while the master switch reads "run"
        host.setVar("master.mainSwitch", "run");
        host.setVar("agent1.exitReason", "inactivityTimeout");
        host.setVar("agent1.exitCause", "inactivityTimeout");
        host.setVar("agent1.state", "exit");
        host.setVar("commsrv.agent1", "exit");
        await(() -> ui.dialogManager.currentDialog != null);
        AlertDialog ended = ui.dialogManager.currentDialog.dialog;
        assertEquals(activity.getString(R.string.disconnected_Text), shadowOf(ended).getTitle().toString());
        assertEquals(activity.getString(R.string.secure_disconnect), shadowOf(ended).getMessage().toString());
        assertEquals(activity.getString(R.string.close_Button), ended.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthenticatingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, InSessionController.getInstance().client);
    }

    @Test(timeout = 120000)
    public void networkLossShowsItsMessageAfterTenChecks() throws Exception {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(null, ui.dialogManager.currentDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog lost = ui.dialogManager.currentDialog.dialog;
        assertEquals(activity.getString(R.string.connection_Lost), shadowOf(lost).getTitle().toString());
        assertEquals(activity.getString(R.string.network_error), shadowOf(lost).getMessage().toString());
    }

    @Test(timeout = 120000)
    public void quietHostShowsTheUnstableConnectionWarning() throws Exception {
        // nothing from the host for more than 7 s, not even keep-alive answers
        host.silent = true;
        Thread.sleep(7500);
        // polled 5 s after screen sharing began
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(activity.getString(R.string.intermittent_internet_problem_viewer), ShadowToast.getTextOfLatestToast());
    }

    @Test(timeout = 120000)
    public void pageKeyPanelSendsItsKey() throws Exception {
        ui.setKeyboardBarVisible(true);
        activity.findViewById(R.id.page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pagekeys).getVisibility());
        activity.findViewById(R.id.pageup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        byte[] sent = new byte[8];
        new DataInputStream(screenEnd.inputStream).readFully(sent);
        assertArrayEquals(new byte[]{1, 0, 33, 0x30, 2, 0, 33, 0x30}, sent);
    }

    /** What the broker's connect call gave for the session: the host stand-in on this machine. */
    static final class Session implements SessionParams {
        final int port;

        Session(int port) {
            this.port = port;
        }

        public int[] getAttributeIds() {
            return new int[]{port};
        }

        public int getRetryCount() {
            return 16;
        }

        public int getTimeout() {
            return 1024;
        }

        public String getEndpoint() {
            return "127.0.0.1";
        }

        public int getClientId() {
            return 3;
        }

        public int getEncryptionType() {
            return 0;
        }

        public long getFlags() {
            return 0;
        }

        public String getGuestToken() {
            return null;
        }

        public int getSessionId() {
            return SESSION;
        }

        public String getAuthToken() {
            return "session-key";
        }
    }
}
