/*
 * Latches the Win key as a toggle held in winState: 0 is pressed with winToggle checked, 1 is
 * released, and it is 0 at start by Java default. onKeyState flips it and sends 91 with an
 * eModifierKeyPressed broadcast. onEvent releases a pressed latch at the next action or content
 * key, and updateView is the only place winToggle is found.
 */
package app.keyhandler;

import app.update.ActivitySessionBinding;
import android.app.Activity;
import android.content.Context;
import android.widget.ToggleButton;

import com.rallaro.R;
import com.quamevio.viewer.KeyboardDetectingLayout;
import dorverex.ConnectionState;

public final class WinKeyHandler extends KeyHandlerBase {
    public int winState;
    public ToggleButton winToggle;

    public WinKeyHandler(Context context, KeyboardDetectingLayout keyboardLayout, ConnectionState keySender, ActivitySessionBinding notificationCenter) {
        super(context, keyboardLayout, keySender, notificationCenter);
    }

    @Override
    public final void onEvent(KeyEvent2 event) {
        if (winToggle != null && winState == 0) { // Pressed state
            if (event == KeyEvent2.eKeyBoardHidden) {
                winToggle.setChecked(true);
            } else if (event == KeyEvent2.eActionKeyPressed || event == KeyEvent2.eContentKeyPressed) {
                winToggle.setChecked(false);
                winState = 1; // Released state
            }
        }
    }

    @Override
    public final void onKeyState(KeyState keyState) {
        // Before updateView has found the button, a press still sends the code but leaves winState
        // as it is.
        if (winToggle != null) {
            if (winState == 0) { // Pressed state
                winToggle.setChecked(false);
                winState = 1; // Released state
            } else if (winState == 1) { // Released state
                winToggle.setChecked(true);
                winState = 0; // Pressed state
            }
        }
        keySender.sendKey(91);
        sink.dispatchToListeners(KeyEvent2.eModifierKeyPressed);
    }

    @Override
    public final void updateView() {
        // Looked up on each refresh. A layout without the win button leaves winToggle null, which
        // also stops onEvent and onKeyState from changing winState.
        winToggle = ((Activity) context).findViewById(R.id.win);
        if (winToggle != null) {
            if (winState == 0) { // Pressed state
                winToggle.setChecked(true);
            } else if (winState == 1) { // Released state
                winToggle.setChecked(false);
            }
        }
    }
}
