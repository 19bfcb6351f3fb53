/*
 * Latches Alt or Ctrl on screen as a two-state toggle, kept in step between a button and
 * toggleState. Kind 0 drives the alt button and sends 18; every other kind drives the ctrl button
 * and sends 17. onKeyState flips the latch, sends the code on both transitions and broadcasts
 * eModifierKeyPressed. onEvent ends a pressed latch at the next action or content key, and
 * updateView re-syncs the button from toggleState.
 */
package app.keyhandler;

import app.update.ActivitySessionBinding;
import android.app.Activity;
import android.content.Context;
import android.widget.ToggleButton;

import com.rallaro.R;
import com.quamevio.viewer.KeyboardDetectingLayout;
import dorverex.ConnectionState;

public final class ModifierToggleHandler extends KeyHandlerBase {
    public final int kind;
    /**
     * 0 means pressed with the button checked and 1 means released. It starts at 0 by Java
     * default, so the first onKeyState takes the pressed-to-released branch and unchecks the
     * button.
     */
    public int toggleState;
    /**
     * Set by onKeyState or updateView from the activity's views. onEvent uses it without a null
     * check, so one of those two must run before a pressed-state event arrives.
     */
    public ToggleButton toggleButton;

    public ModifierToggleHandler(Context context, KeyboardDetectingLayout keyboardLayout, ConnectionState keySender, ActivitySessionBinding notificationCenter, int kind) {
        super(context, keyboardLayout, keySender, notificationCenter);
        this.kind = kind;
    }

    @Override
    public final void onEvent(KeyEvent2 event) {
        switch (kind) {
            case 0:  // AltKeyHandler
                if (toggleState == 0) { // Pressed state
                    // A hidden keyboard keeps the latch pressed and re-checks the button.
                    // eModifierKeyPressed and the panel-showing events change nothing.
                    if (event == KeyEvent2.eKeyBoardHidden) {
                        toggleButton.setChecked(true);
                    } else if (event == KeyEvent2.eActionKeyPressed || event == KeyEvent2.eContentKeyPressed) {
                        toggleButton.setChecked(false);
                        toggleState = 1; // Released state
                    }
                }
                break;

            default:  // CtrlKeyHandler
                if (toggleState == 0) { // Pressed state
                    if (event == KeyEvent2.eKeyBoardHidden) {
                        toggleButton.setChecked(true);
                    } else if (event == KeyEvent2.eActionKeyPressed || event == KeyEvent2.eContentKeyPressed) {
                        toggleButton.setChecked(false);
                        toggleState = 1; // Released state
                    }
                }
                break;
        }
    }

    @Override
    public final void onKeyState(KeyState keyState) {
        switch (kind) {
            case 0:  // AltKeyHandler
                // The button is looked up again on every press, so the one in the activity's
                // current layout is used.
                toggleButton = ((Activity) context).findViewById(R.id.alt);
                if (toggleState == 0) { // Pressed state
                    toggleButton.setChecked(false);
                    toggleState = 1; // Released state
                } else if (toggleState == 1) { // Released state
                    toggleButton.setChecked(true);
                    toggleState = 0; // Pressed state
                }
                // Sent after either transition, so two presses send the code twice, once for each
                // transition.
                keySender.sendKey(18);
                sink.dispatchToListeners(KeyEvent2.eModifierKeyPressed);
                break;

            default:  // CtrlKeyHandler
                toggleButton = ((Activity) context).findViewById(R.id.ctrl);
                if (toggleState == 0) { // Pressed state
                    toggleButton.setChecked(false);
                    toggleState = 1; // Released state
                } else if (toggleState == 1) { // Released state
                    toggleButton.setChecked(true);
                    toggleState = 0; // Pressed state
                }
                keySender.sendKey(17);
                sink.dispatchToListeners(KeyEvent2.eModifierKeyPressed);
                break;
        }
    }

    @Override
    public final void updateView() {
        switch (kind) {
            case 0:  // AltKeyHandler
                toggleButton = ((Activity) context).findViewById(R.id.alt);
                // findViewById returns null when the current layout has no alt button; toggleState
                // is then left as it is for a later call.
                if (toggleButton != null) {
                    if (toggleState == 0) { // Pressed state
                        toggleButton.setChecked(true);
                    } else if (toggleState == 1) { // Released state
                        toggleButton.setChecked(false);
                    }
                }
                break;

            default:  // CtrlKeyHandler
                toggleButton = ((Activity) context).findViewById(R.id.ctrl);
                if (toggleButton != null) {
                    if (toggleState == 0) { // Pressed state
                        toggleButton.setChecked(true);
                    } else if (toggleState == 1) { // Released state
                        toggleButton.setChecked(false);
                    }
                }
                break;
        }
    }
}
