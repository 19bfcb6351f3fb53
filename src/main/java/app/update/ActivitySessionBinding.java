package app.update;

import android.content.Context;

import java.util.HashMap;

import app.keyhandler.ArrowKeyHandler;
import app.keyhandler.KeyEvent2;
import app.keyhandler.KeyHandlerBase;
import app.keyhandler.KeyState;
import app.keyhandler.ModifierToggleHandler;
import app.keyhandler.PanelKeyHandler;
import app.keyhandler.WinKeyHandler;

import com.quamevio.viewer.KeyboardDetectingLayout;

import dorverex.ConnectionState;

/**
 * The viewer's key bar: one handler for each key-bar button (keyed by its KeyState), the state of
 * the button pressed last and the screen view the keys go to. The handlers tell each other of
 * their events through dispatchToListeners.
 */
public final class ActivitySessionBinding {
  public final HashMap<KeyState, KeyHandlerBase> keyHandlers = new HashMap<KeyState, KeyHandlerBase>();
  public Object keyState = KeyState.invalidState;
  public Object surfaceView;

  public ActivitySessionBinding(Context context, KeyboardDetectingLayout layout, ConnectionState keySender) {
    KeyHandlerBase arrows = new ArrowKeyHandler(context, layout, keySender, this, 0);
    keyHandlers.put(KeyState.arrowLeftKeyState, arrows);
    keyHandlers.put(KeyState.arrowDownKeyState, arrows);
    keyHandlers.put(KeyState.arrowUpKeyState, arrows);
    keyHandlers.put(KeyState.arrowRightKeyState, arrows);
    keyHandlers.put(KeyState.delKeyState, new ArrowKeyHandler(context, layout, keySender, this, 1));
    keyHandlers.put(KeyState.escKeyState, new ArrowKeyHandler(context, layout, keySender, this, 2));
    keyHandlers.put(KeyState.altKeyState, new ModifierToggleHandler(context, layout, keySender, this, 0));
    keyHandlers.put(KeyState.ctrlKeyState, new ModifierToggleHandler(context, layout, keySender, this, 1));
    keyHandlers.put(KeyState.winKeyState, new WinKeyHandler(context, layout, keySender, this));
    keyHandlers.put(KeyState.fnKeyState, new PanelKeyHandler(context, layout, keySender, this, 0));
    keyHandlers.put(KeyState.pageKeyState, new PanelKeyHandler(context, layout, keySender, this, 1));
  }

  public void dispatchToListeners(KeyEvent2 event) {
    for (KeyHandlerBase handler : new java.util.HashSet<KeyHandlerBase>(keyHandlers.values())) {
      handler.onEvent(event);
    }
  }
}
