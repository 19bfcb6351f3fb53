// Pending until app.session3.SessionManager and MediaSessionController compile (they wait on
// RallaRoApplication, AppEventHandler, DispatchTask, RemoteControlFragment). Run once against
// throwaway compile scaffolds of those two classes, where sessionKeeper.getSent() held the bytes of
// each finished InputMessage: it passed. Once they compile, read the sent messages where the real
// path leaves them (the endpoint data the media stand-in puts in the MessageToMSM it sends over
// the session websocket, at the session-backend stand-in) and open the test from SessionActivity.
package app.keyboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import androidx.test.core.app.ApplicationProvider;
import app.session3.SessionManager;
import com.rallaro.polaris.remotecontrol.ui.RemoteViewRenderer;
import events.KeyStateEvent;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import protocol.InputMessage;
import protocol.TouchEvent;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlInputTest {
    private static InputMessage decode(byte[] bytes) {
        return InputMessage.getRootAsInputMessage(ByteBuffer.wrap(bytes));
    }

    private static void assertKey(byte[] bytes, int code, int release) {
        InputMessage message = decode(bytes);
        assertEquals(5, message.payloadType());
        KeyStateEvent key = (KeyStateEvent) message.payload(new KeyStateEvent());
        assertEquals(code, key.keyCode());
        assertEquals(release, key.releaseFlag());
    }

    @Test
    public void keyComboAndTouch() {
        SessionManager session = new SessionManager();
        RemoteControlInputController controller = new RemoteControlInputController(session);
        controller.sendKeyPress(112);
        assertKey(session.getSessionKeeper().getSent().get(0), 2, 0);
        assertKey(session.getSessionKeeper().getSent().get(1), 2, 1);

        controller.sendKey(18, true);
        assertEquals(0x80, controller.buildModifierFlags());
        controller.toggleModifier(0x80);
        assertEquals(0, controller.buildModifierFlags());
        assertKey(session.getSessionKeeper().getSent().get(3), 100, 1);

        RemoteViewRenderer renderer = new RemoteViewRenderer(ApplicationProvider.getApplicationContext());
        new FrameLayout(renderer.getContext()).addView(renderer);
        RemoteViewTouchListener touch = new RemoteViewTouchListener(controller);
        renderer.touchListener = touch;
        long now = SystemClock.uptimeMillis();
        touch.onTouch(renderer, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
        touch.onTouch(renderer, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100f, 200f, 0));
        InputMessage down = decode(session.getSessionKeeper().getSent().get(4));
        assertEquals(3, down.payloadType());
        TouchEvent event = (TouchEvent) down.payload(new TouchEvent());
        assertEquals(1, event.action());
        assertEquals(100f, event.x(), 0.01f);
        assertEquals(200f, event.y(), 0.01f);
        assertEquals(2, ((TouchEvent) decode(session.getSessionKeeper().getSent().get(5)).payload(new TouchEvent())).action());
    }
}
