/*
 * Drives the remote-control fragment's input controller and its view renderer, then decodes the
 * byte messages the session collected as FlatBuffers InputMessage records. Key messages carry
 * payload type 5 (KeyStateEvent), and touch messages carry type 3 (TouchEvent). The test relies on
 * the fixed order of the six messages: the key press's press and release, two modifier messages,
 * then touch down and up.
 */
package app.keyboard;

import static org.junit.Assert.assertEquals;

import analytics.SegmentAnalytics;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.rallaro.polaris.remotecontrol.RemoteControlSession;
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
import protocol.TouchEvent;

/**
 * The remote-control screen's input, through the input controller the screen gets from its
 * activity's component, reaches the session-backend stand-in as the endpoint messages the code
 * builds (in the media session's MessageToMSM commands over the session websocket).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlInputTest {
    private RemoteControlSession session;

    @After
    public void tearDown() throws InterruptedException {
        // The field stays null if construction failed. The Segment instance is reset so the next
        // test's application can set a new one.
        if (session != null) session.close();
        SegmentAnalytics.setSegment(null);
    }

    private static InputMessage decode(byte[] bytes) {
        return InputMessage.getRootAsInputMessage(ByteBuffer.wrap(bytes));
    }

    /**
     * A release flag of 0 marks a press and 1 marks a release; the code is compared with what the
     * controller sent, not with the Android key code passed in.
     */
    private static void assertKey(byte[] bytes, int code, int release) {
        InputMessage message = decode(bytes);
        assertEquals(5, message.payloadType());
        KeyStateEvent key = (KeyStateEvent) message.payload(new KeyStateEvent());
        assertEquals(code, key.keyCode());
        assertEquals(release, key.releaseFlag());
    }

    @Test
    public void keyComboAndTouch() throws InterruptedException {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        RemoteControlInputController controller = fragment.remoteKeyAndMotionEventHandler;
        // sendKeyPress sends two messages, code 2 pressed and then released (messages 0 and 1).
        controller.sendKeyPress(112);
        controller.sendKey(18, true);
        // Holding the key sets the 0x80 modifier bit, and toggling the same bit clears it to 0.
        assertEquals(0x80, controller.buildModifierFlags());
        controller.toggleModifier(0x80);
        assertEquals(0, controller.buildModifierFlags());

        RemoteViewRenderer renderer = fragment.getBinding().remoteViewRenderer;
        long now = SystemClock.uptimeMillis();
        // Down and up are sent at the same point, 50 ms apart, with meta state 0.
        renderer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
        renderer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100f, 200f, 0));

        // Waits for exactly six messages. Of the two modifier messages, only the second (code 100,
        // released) is checked.
        List<byte[]> sent = session.awaitEndpointMessages(6);
        assertKey(sent.get(0), 2, 0);
        assertKey(sent.get(1), 2, 1);
        assertKey(sent.get(3), 100, 1);
        InputMessage down = decode(sent.get(4));
        assertEquals(3, down.payloadType());
        TouchEvent event = (TouchEvent) down.payload(new TouchEvent());
        // In the touch encoding, action 1 marks the down and 2 marks the up; x and y arrive
        // unchanged within 0.01.
        assertEquals(1, event.action());
        assertEquals(100f, event.x(), 0.01f);
        assertEquals(200f, event.y(), 0.01f);
        assertEquals(2, ((TouchEvent) decode(sent.get(5)).payload(new TouchEvent())).action());
    }
}
