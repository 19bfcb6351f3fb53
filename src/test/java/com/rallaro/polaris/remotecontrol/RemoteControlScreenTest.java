/*
 * Exercises the remote-control screen of a live session from end to end under Robolectric. Each
 * test builds a RemoteControlSession (an Android applet by default, a Windows one where
 * desktop-only controls are needed), pushes backend events or media messages into session S1, acts
 * on the screen's views, and waits with RemoteControlSession.await until the screen, or the
 * messages the backend received, show the effect. The session field is shared between each test
 * and tearDown. Outgoing input is checked by decoding the endpoint messages as FlatBuffer
 * InputMessage objects, and frames are built by frame() as JSON carrying Base64 ARGB pixels.
 */
package com.rallaro.polaris.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import analytics.SegmentAnalytics;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import app.endpoint.MessageContainer;
import app.media.TogglePayload;
import app.session3.IdleState;
import app.session3.PausedState;
import com.google.flatbuffers.FlatBufferBuilder;
import com.rallaro.R;
import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment;
import com.rallaro.polaris.remotecontrol.settings.SwitchWithProgressPreference;
import com.rallaro.polaris.remotecontrol.ui.ComboKeysDialogFragment;
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment;
import com.rallaro.polaris.remotecontrol.ui.RemoteViewRenderer;
import events.KeyStateEvent;
import java.nio.ByteBuffer;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import protocol.InputMessage;
import protocol.Monitor;
import protocol.MonitorSelection;
import protocol.TouchEvent;
import remotecontrol.RemoteControlViewBinding;

/** The remote-control screen of a session on the session-backend stand-in: video, settings, leaving. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlScreenTest {
    private RemoteControlSession session;

    @After
    public void tearDown() throws InterruptedException {
        // The null check covers a test whose session constructor threw before the field was
        // assigned; close ends the session before the backend shuts down.
        if (session != null) session.close();
        SegmentAnalytics.setSegment(null);
    }

    /**
     * A frame the host's media session sends reaches the renderer and ends the progress overlay;
     * scaled to fit, its four corners lie on the screen.
     */
    @Test
    public void aFrameFromTheMediaSessionReachesTheRenderer() throws Exception {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        RemoteViewRenderer renderer = sendFrame(fragment);
        Bitmap frame = renderer.getLastFrame();
        // sendFrame's pixels are stored in row order, so (1,0) is the second int, 0xFF00FF00, and
        // (1,1) is the fourth, 0xFFFFFFFF; frameWidth is the width of 2 passed to frame().
        assertEquals(0xFF00FF00, frame.getPixel(1, 0));
        assertEquals(0xFFFFFFFF, frame.getPixel(1, 1));
        assertEquals(2, renderer.frameWidth);

        // A scale above 1 means the 2x2 frame has been enlarged to fit. The layout must also be
        // settled, or the corner check would read positions from before the scaling.
        RemoteControlSession.await("the frame's layout", () -> renderer.getScaleX() > 1 && !renderer.isLayoutRequested());
        assertCornersOnScreen(renderer);
    }

    /**
     * A host screen that changes size (another monitor) is laid out again at the new frame's size
     * and drawn whole.
     */
    @Test
    public void aFrameOfAnotherSizeIsLaidOutAgain() throws Exception {
        session = new RemoteControlSession();
        RemoteViewRenderer renderer = session.fragment().getBinding().remoteViewRenderer;
        // Two sizes in turn, 12x26 and then 24x12, each a zero-filled buffer of width*height*4
        // bytes (1248, then 1152), so the second frame changes both orientation and size.
        for (int[] size : new int[][] {{12, 26}, {24, 12}}) {
            session.backend.pushMediaMessage("S1", frame(size[0], size[1], new byte[size[0] * size[1] * 4]));
            // The renderer's own width and height take the frame's pixel size; the wait passes
            // only once both match and no layout is pending.
            RemoteControlSession.await("the " + size[0] + "x" + size[1] + " frame's layout", () -> renderer.getWidth() == size[0]
                    && renderer.getHeight() == size[1] && !renderer.isLayoutRequested());
        }
        // Only the last size is checked against the screen bounds.
        assertCornersOnScreen(renderer);
    }

    /** After "Close toolbar", the show-toolbar button shows over the remote screen and brings the toolbar back. */
    @Test
    public void theShowToolbarButtonBringsBackAClosedToolbar() throws Exception {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        fragment.getBinding().imgBtnCloseToolbar.performClick();
        View show = fragment.getBinding().imgBtnShowToolbar;
        // isShown is true only when the view and all its ancestors are visible, so a hidden parent
        // also counts as not shown.
        assertFalse(fragment.getBinding().bottomToolBar.isShown());
        assertTrue(show.isShown());

        show.performClick();
        assertTrue(fragment.getBinding().bottomToolBar.isShown());
        assertFalse(show.isShown());
    }

    /** The four corners of [renderer], as scaled, lie on the screen. */
    private static void assertCornersOnScreen(RemoteViewRenderer renderer) {
        // The root view's size is the bound that each corner must fall within.
        View screen = renderer.getRootView();
        int[] parent = new int[2];
        ((View) renderer.getParent()).getLocationOnScreen(parent);
        // The renderer's corners in its own coordinates, as x,y pairs: top-left, top-right,
        // bottom-left, bottom-right.
        float[] corners = {0, 0, renderer.getWidth(), 0, 0, renderer.getHeight(), renderer.getWidth(), renderer.getHeight()};
        // mapPoints applies the view's scale and translation, so the corners are placed as the
        // renderer is drawn, not as it is laid out.
        renderer.getMatrix().mapPoints(corners);
        for (int i = 0; i < corners.length; i += 2) {
            // Screen x is the parent's screen x plus the renderer's left within the parent plus
            // the mapped corner; for example, a parent at 0, a left of 10 and a mapped x of 500
            // give 510, which must not exceed the root's width.
            float x = parent[0] + renderer.getLeft() + corners[i];
            float y = parent[1] + renderer.getTop() + corners[i + 1];
            // The failure message carries the offending x,y point.
            assertTrue(x + "," + y, x >= 0 && x <= screen.getWidth() && y >= 0 && y <= screen.getHeight());
        }
    }

    /**
     * After the host pauses and resumes remote control (which shows the remote-control screen
     * again), a frame reaches the screen shown and ends its progress overlay.
     */
    @Test
    public void aFrameAfterAResumeReachesTheScreen() throws Exception {
        session = new RemoteControlSession();
        // Each step waits for the session keeper's state (PAUSED, then IdleState.INSTANCE) before
        // the next event is pushed, so the resume arrives only after the pause has taken effect.
        session.backend.pushEvent("S1", RemoteControlSession.remoteAccess("Paused"));
        RemoteControlSession.await("the pause", () -> session.manager.getSessionKeeper().getRemoteControlStates().getValue() == PausedState.PAUSED);
        session.backend.pushEvent("S1", RemoteControlSession.remoteAccess("Resumed"));
        RemoteControlSession.await("the resume", () -> session.manager.getSessionKeeper().getRemoteControlStates().getValue() == IdleState.INSTANCE);
        // The fragment is looked up afresh, because the resume shows the remote-control screen
        // again and the earlier instance may no longer be the one displayed.
        RemoteControlSession.await("the screen", () -> session.fragment() != null && session.fragment().getView() != null);

        // sendFrame fails by timeout unless the frame reaches this fragment's renderer and its
        // progress overlay becomes INVISIBLE.
        sendFrame(session.fragment());
    }

    /** The settings' mouse-mode row shows direct touch, the mode a screen without the setting uses. */
    @Test
    public void theMouseModeRowShowsDirectTouch() throws Exception {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        Preference mouseMode = openSettings(fragment).findPreference(fragment.getString(R.string.KEY_PREF_MOUSE_MODE));
        assertEquals("Direct touch", mouseMode.getSummary().toString());
    }

    /** The session's close clears the customer's name that the connected media peers brought up. */
    @Test
    public void closingTheSessionClearsTheCustomersName() throws Exception {
        session = new RemoteControlSession();
        app.connection.SessionViewModel model = session.activity.getViewModel();
        // The name is set only once the connected-client event has been handled; waiting for it
        // first keeps the later null check from passing before the name was ever set.
        RemoteControlSession.await("the name", () -> model.getCustomerNameLive().getValue() != null);
        session.backend.pushEvent("S1", "{\"Type\":\"Closed\",\"SessionId\":\"S1\"}");
        RemoteControlSession.await("no name", () -> model.getCustomerNameLive().getValue() == null);
    }

    /** The screen-blanking switch of the settings panel sends its command to the session. */
    @Test
    public void theScreenBlankingSwitchSendsItsCommand() throws Exception {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        RCSettingsFragment settings = openSettings(fragment);
        SwitchWithProgressPreference blanking = settings.findPreference(fragment.getString(R.string.KEY_PREF_SCREEN_BLANKING));
        assertTrue(blanking.isVisible());
        // The switch widget exists only after the preference list has bound its rows; clicking
        // before then would dereference null.
        RemoteControlSession.await("the settings list", () -> settings.getListView().findViewById(R.id.switchView) != null);
        // Counting SetBlankScreen messages before the click lets the wait demand exactly one more,
        // so a message sent during setup cannot satisfy it.
        long before = session.backend.getReceived().stream().filter(m -> m.contains("\"SetBlankScreen\"")).count();

        ((SwitchCompat) settings.getListView().findViewById(R.id.switchView)).performClick();
        RemoteControlSession.await("the command", () -> session.backend.getReceived().stream()
                .filter(m -> m.contains("\"SetBlankScreen\"")).count() == before + 1);
        // reduce keeps the last matching message, the one the click produced; get() cannot fail
        // because the wait proved that at least one exists.
        String last = session.backend.getReceived().stream().filter(m -> m.contains("\"SetBlankScreen\"")).reduce((a, b) -> b).get();
        // Blanked is matched as the quoted string "true" in the JSON, not as a JSON boolean.
        assertTrue(last, last.contains("\"SessionId\":\"S1\"") && last.contains("\"Blanked\":\"true\""));
        assertTrue(blanking.isChecked());
    }

    /** Leaving the session from the toolbar and confirming ends the session and closes the screen. */
    @Test
    public void leavingTheSessionEndsIt() throws Exception {
        session = new RemoteControlSession();
        session.fragment().getBinding().imgBtnLeaveSession.performClick();
        // The end-session dialog is a child of the NavHostFragment, not of the activity's fragment
        // manager, so it is searched for there.
        NavHostFragment host = (NavHostFragment) session.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The fragment can be added before its Dialog exists, so the wait also requires getDialog
        // to be non-null before the button is clicked.
        RemoteControlSession.await("the end-session dialog", () -> host.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null));
        DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        RemoteControlSession.await("the end", () -> session.activity.isFinishing());
        // Leaving sends both End for the session and DetachFromSession, and the backend no longer
        // counts S1 as joined.
        assertTrue(session.received("\"Command\":{\"Type\":\"End\""));
        assertTrue(session.received("\"Type\":\"DetachFromSession\""));
        assertFalse(session.backend.isJoined("S1"));
    }

    /** The combo-keys dialog sends its keys to the host (an Android applet). */
    @Test
    public void theF5ShortcutReachesTheHost() throws Exception {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        fragment.getBinding().imgBtnComboKeys.performClick();
        RemoteControlSession.await("the combo-keys dialog", () -> {
            ComboKeysDialogFragment d = (ComboKeysDialogFragment) fragment.getParentFragmentManager()
                    .findFragmentByTag("ComboKeysDialogFragment");
            // The button is found through the dialog's views, so the wait requires its binding and
            // a showing Dialog, not only the tagged fragment.
            return d != null && d.getBinding() != null && d.getDialog() != null && d.getDialog().isShowing();
        });
        ComboKeysDialogFragment dialog = (ComboKeysDialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("ComboKeysDialogFragment");
        // With an Android host, the desktop combo keys are GONE; the Android F5 button is the one
        // used.
        assertEquals(View.GONE, dialog.getBinding().comboKeysForDesktops.getVisibility());
        dialog.getDialog().findViewById(R.id.btnAndroidF5).performClick();

        // A press and a release make two endpoint messages, checked from index 0.
        assertF5Sent(session.awaitEndpointMessages(2), 0);
        RemoteControlSession.await("the dialog to close", () -> fragment.getParentFragmentManager()
                .findFragmentByTag("ComboKeysDialogFragment") == null);
        // A null binding shows that the dialog's views were torn down, not merely hidden.
        assertNull(dialog.getBinding());
    }

    /**
     * Keyboard mode shows the Keys toggle over the raised picture; its F5 reaches the host, and
     * Hide brings the toolbar back with the picture where it started, round after round.
     */
    @Test
    public void theKeyboardModesF5ReachesTheHostAndHideReturnsThePicture() throws Exception {
        session = new RemoteControlSession("Windows");
        RemoteControlViewBinding screen = session.fragment().getBinding();
        // The root must have a height before the starting translation is read, or start would hold
        // the value from before layout.
        RemoteControlSession.await("the screen's layout", () -> screen.getRoot().getHeight() > 0);
        float start = screen.remoteViewRenderer.getTranslationY();
        // Two rounds check that Hide restores everything: round 0 waits for 2 messages and checks
        // 0 and 1, while round 1 waits for 4 and checks 2 and 3 (2*round+2 in total, starting at
        // 2*round).
        for (int round = 0; round < 2; round++) {
            screen.imgBtnKeyboard.performClick();
            assertTrue(screen.tbtnSpecKeys.isShown());
            // Opening the keyboard raises the picture, which shows as a smaller translationY than
            // at the start.
            assertTrue(screen.remoteViewRenderer.getTranslationY() < start);
            screen.tbtnSpecKeys.performClick();
            screen.btnF05.performClick();
            assertF5Sent(session.awaitEndpointMessages(2 * round + 2), 2 * round);
            Thread.sleep(300); // the toggle takes no change within 250 ms of the last
            screen.btnHide.performClick();
            Thread.sleep(300);
            assertTrue(screen.bottomToolBar.isShown());
            // The picture must come back to within 0.01 of start in every round, so a drift that
            // builds up across rounds also fails.
            assertEquals(start, screen.remoteViewRenderer.getTranslationY(), 0.01f);
        }
    }

    /** The endpoint messages from [first] on are F5 pressed and released. */
    private static void assertF5Sent(List<byte[]> sent, int first) {
        // Two messages from first onward: i=0 with releaseFlag 0 and i=1 with releaseFlag 1, both
        // of payload type 5 and key code 6.
        for (int i = 0; i < 2; i++) {
            // Each byte array is a FlatBuffer whose root is an InputMessage; payloadType tells
            // which table payload() is read as.
            InputMessage message = InputMessage.getRootAsInputMessage(ByteBuffer.wrap(sent.get(first + i)));
            assertEquals(5, message.payloadType());
            KeyStateEvent key = (KeyStateEvent) message.payload(new KeyStateEvent());
            assertEquals(6, key.keyCode());
            assertEquals(i, key.releaseFlag());
        }
    }

    /**
     * A Windows host's session reaches the remote-control screen; the settings offer the reboot,
     * which after its confirmation goes to the session.
     */
    @Test
    public void aWindowsHostsRebootRowSendsTheReboot() throws Exception {
        session = new RemoteControlSession("Windows");
        RemoteControlFragment fragment = session.fragment();
        RCSettingsFragment settings = openSettings(fragment);
        Preference reboot = settings.findPreference(fragment.getString(R.string.KEY_PREF_REBOOT));
        assertTrue(reboot.isVisible());

        reboot.performClick();
        // The click only opens a confirmation, and the next check proves nothing was sent yet, so
        // the command must wait for the positive button.
        RemoteControlSession.await("the confirmation", () -> settings.getProgressDialog() != null && settings.getProgressDialog().isShowing());
        assertFalse(session.received("\"Type\":\"Reboot\""));
        ((AlertDialog) settings.getProgressDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The whole JSON text is matched, so the session id, the command type and the Normal mode
        // must all appear in exactly this order.
        RemoteControlSession.await("the reboot", () -> session.received(
                "{\"SessionId\":\"S1\",\"Command\":{\"Type\":\"Reboot\",\"Mode\":\"Normal\"}}"));
    }

    /** On a Windows host the mouse button turns a tap into a right click. */
    @Test
    public void theMouseButtonMakesATapARightClick() throws Exception {
        session = new RemoteControlSession("Windows");
        RemoteControlFragment fragment = session.fragment();
        assertEquals(View.VISIBLE, fragment.getBinding().imgBtnMouse.getVisibility());
        fragment.getBinding().imgBtnMouse.performClick();

        RemoteViewRenderer renderer = fragment.getBinding().remoteViewRenderer;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point (100,200), 50 ms apart, make one tap after the mouse
        // button was pressed.
        renderer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
        renderer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100f, 200f, 0));
        List<byte[]> sent = session.awaitEndpointMessages(2);
        // Both messages carry payload type 3, with TouchEvent actions 4 and then 5 (4+i) for the
        // down and the up.
        for (int i = 0; i < 2; i++) {
            InputMessage message = InputMessage.getRootAsInputMessage(ByteBuffer.wrap(sent.get(i)));
            assertEquals(3, message.payloadType());
            assertEquals(4 + i, ((TouchEvent) message.payload(new TouchEvent())).action());
        }
    }

    /**
     * With the host's monitor list (an endpoint message: two monitors, the second selected) the
     * toolbar's monitor switch shows and selects the next one, wrapping to the first.
     */
    @Test
    public void theMonitorSwitchSelectsTheNextMonitor() throws Exception {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        // Builds a MessageContainer whose table has four slots: slot 0 holds the vector of two
        // monitors with ids 4 and 7, slot 2 the int 1 and slot 3 the int 7, while slot 1 is left
        // unset.
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int left = Monitor.createMonitor(builder, 4, builder.createString("Left"));
        int right = Monitor.createMonitor(builder, 7, builder.createString("Right"));
        int list = builder.createVectorOfTables(new int[] {left, right});
        builder.startTable(4);
        // The trailing 0 in each add call is the field's default, and a value equal to it would
        // not be written.
        builder.addOffset(0, list, 0);
        builder.addInt(2, 1, 0);
        builder.addInt(3, 7, 0);
        builder.finish(MessageContainer.createMessageContainer(builder, (byte) 4, builder.endTable()));
        // The FlatBuffer is sent as Base64 inside an endpoint media message from the host, the
        // same wrapper that sentEndpointMessages unpacks for outgoing messages.
        session.backend.pushMediaMessage("S1", "{\"type\":\"endpoint\",\"from\":\"host\",\"data\":\""
                + Base64.encodeToString(builder.sizedByteArray(), Base64.NO_WRAP) + "\"}");
        RemoteControlSession.await("the monitor switch", () -> fragment.getBinding().imgBtnSwitchMonitor.getVisibility() == View.VISIBLE);

        fragment.getBinding().imgBtnSwitchMonitor.performClick();
        InputMessage message = InputMessage.getRootAsInputMessage(ByteBuffer.wrap(session.awaitEndpointMessages(1).get(0)));
        assertEquals(4, message.payloadType());
        // Id 4 is the first monitor in the list, the one the switch wraps to.
        assertEquals(4, ((MonitorSelection) message.payload(new MonitorSelection())).monitorId());
    }

    /** Once the media session connects (playout off), the speaker button turns the host's audio on. */
    @Test
    public void theSpeakerButtonTurnsTheAudioOn() throws Exception {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        // The connected message makes the screen stop playout, which shows as the volume-control
        // stream switching to STREAM_SYSTEM.
        session.backend.pushMediaMessage("S1", "{\"type\":\"connected\"}");
        RemoteControlSession.await("the playout to stop",
                () -> fragment.requireActivity().getVolumeControlStream() == AudioManager.STREAM_SYSTEM);

        fragment.getBinding().imgBtnSpeaker.performClick();
        List<byte[]> sent = session.awaitEndpointMessages(2);
        // Two toggles, both enabled: payload type 13 with channel 0, then 15 with channel 1
        // (13+2*i).
        for (int i = 0; i < 2; i++) {
            InputMessage message = InputMessage.getRootAsInputMessage(ByteBuffer.wrap(sent.get(i)));
            assertEquals(13 + 2 * i, message.payloadType());
            TogglePayload toggle = (TogglePayload) message.payload(new TogglePayload());
            assertEquals(i, toggle.channel());
            assertTrue(toggle.enabled());
        }
        // With the speaker on, the volume-control stream becomes STREAM_VOICE_CALL.
        RemoteControlSession.await("the speaker on",
                () -> fragment.requireActivity().getVolumeControlStream() == AudioManager.STREAM_VOICE_CALL);
    }

    /** When the host pauses remote control, the settings' screen-blanking switch can't be used. */
    @Test
    public void aPauseDisablesTheBlankingSwitch() throws Exception {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        RCSettingsFragment settings = openSettings(fragment);
        SwitchWithProgressPreference blanking = settings.findPreference(fragment.getString(R.string.KEY_PREF_SCREEN_BLANKING));
        // The switch starts enabled, so its later disabled state can only come from the pause
        // event.
        assertTrue(blanking.isEnabled());

        session.backend.pushEvent("S1", RemoteControlSession.remoteAccess("Paused"));
        RemoteControlSession.await("the switch disabled", () -> !blanking.isEnabled());
    }

    /** The host sends a 2x2 frame; waits until [fragment]'s renderer has it and the overlay is gone. */
    private RemoteViewRenderer sendFrame(RemoteControlFragment fragment) throws InterruptedException {
        // Sixteen bytes hold four ints; ByteBuffer is big-endian by default, so asIntBuffer writes
        // them in the byte order that frame() expects, in row order for the 2x2 frame.
        ByteBuffer pixels = ByteBuffer.allocate(16);
        pixels.asIntBuffer().put(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF});
        session.backend.pushMediaMessage("S1", frame(2, 2, pixels.array()));
        RemoteViewRenderer renderer = fragment.getBinding().remoteViewRenderer;
        RemoteControlSession.await("the frame", () -> renderer.getLastFrame() != null
                && fragment.getBinding().progress.getVisibility() == View.INVISIBLE);
        return renderer;
    }

    /** The host's media message carrying a [width] x [height] frame of big-endian ARGB pixels. */
    private static String frame(int width, int height, byte[] argb) {
        // NO_WRAP keeps the Base64 text on one line, since a raw line break inside a JSON string
        // is not valid JSON.
        return "{\"type\":\"frame\",\"from\":\"host\",\"width\":" + width + ",\"height\":" + height
                + ",\"argb\":\"" + Base64.encodeToString(argb, Base64.NO_WRAP) + "\"}";
    }

    /** Opens the settings panel from the toolbar. */
    private static RCSettingsFragment openSettings(RemoteControlFragment fragment) {
        fragment.getBinding().imgBtnSettings.performClick();
        // If the click's fragment transaction has not been executed yet, this lookup returns null
        // and the caller's findPreference fails.
        return (RCSettingsFragment) fragment.getParentFragmentManager().findFragmentByTag("RCSettingsFragment");
    }
}
