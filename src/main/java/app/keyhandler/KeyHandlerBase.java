/*
 * Shared base for the special-key handlers. It holds the activity context, the layout that key
 * panels are added to, the connection that keys are sent through and the sink that broadcasts
 * KeyEvent2 notifications, and it declares the three callbacks that each handler implements.
 */
package app.keyhandler;

import app.update.ActivitySessionBinding;
import android.content.Context;

import com.quamevio.viewer.KeyboardDetectingLayout;
import com.quamevio.viewer.RenderSurfaceView;
import dorverex.ConnectionState;

public abstract class KeyHandlerBase {
    public RenderSurfaceView surfaceView;
    public final Context context;
    public final KeyboardDetectingLayout keyboardLayout;
    public final ConnectionState keySender;
    public final ActivitySessionBinding sink;

    public KeyHandlerBase(Context context, KeyboardDetectingLayout keyboardLayout, ConnectionState keySender, ActivitySessionBinding sink) {
        this.context = context;
        this.keyboardLayout = keyboardLayout;
        this.keySender = keySender;
        this.sink = sink;
    }

    public abstract void onEvent(KeyEvent2 event);
    public abstract void onKeyState(KeyState keyState);
    public abstract void updateView();
}
