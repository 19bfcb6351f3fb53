/*
 * Sends key codes for on-screen arrow and single-purpose keys over the connection held in
 * keySender, picking the mapping by kind, which is fixed at construction. Only onKeyState does
 * work. Each code it sends is followed by an eActionKeyPressed broadcast through sink. The
 * modifier handlers' onEvent takes that event as a key that releases their latch, and the panel
 * handlers' onEvent hides their panel on it.
 */
package app.keyhandler;

import app.update.ActivitySessionBinding;
import android.content.Context;

import com.quamevio.viewer.KeyboardDetectingLayout;
import dorverex.ConnectionState;

public final class ArrowKeyHandler extends KeyHandlerBase {
    /**
     * Every switch in this class reads this value: 0 selects the arrow mapping, while 1 and every
     * other value each send one fixed code.
     */
    public final int kind;

    public ArrowKeyHandler(Context context, KeyboardDetectingLayout keyboardLayout, ConnectionState keySender, ActivitySessionBinding notificationCenter, int kind) {
        super(context, keyboardLayout, keySender, notificationCenter);
        this.kind = kind;
    }

    // Per-kind hooks that have no work to do
    private final void refreshArrowKeys() {}

    private final void refreshDeleteKey() {}

    private final void refreshEscapeKey() {}

    private final void onArrowKeysEvent(KeyEvent2 event) {}

    private final void onDeleteKeyEvent(KeyEvent2 event) {}

    private final void onEscapeKeyEvent(KeyEvent2 event) {}

    @Override
    public final void onEvent(KeyEvent2 event) {
        switch (kind) {
            case 0:  // ArrowKeyHandler
                break;

            case 1:
                break;

            default:
                break;
        }
    }

    @Override
    public final void onKeyState(KeyState keyState) {
        switch (kind) {
            case 0:  // ArrowKeyHandler
                // Switching on a null keyState throws NullPointerException here. A non-arrow state
                // matches no case, so nothing is sent or broadcast.
                switch (keyState) {
                    case arrowLeftKeyState:
                        keySender.sendKey(21);
                        sink.dispatchToListeners(KeyEvent2.eActionKeyPressed);
                        break;

                    case arrowDownKeyState:
                        keySender.sendKey(20);
                        sink.dispatchToListeners(KeyEvent2.eActionKeyPressed);
                        break;

                    case arrowUpKeyState:
                        keySender.sendKey(19);
                        sink.dispatchToListeners(KeyEvent2.eActionKeyPressed);
                        break;

                    case arrowRightKeyState:
                        keySender.sendKey(22);
                        sink.dispatchToListeners(KeyEvent2.eActionKeyPressed);
                        break;
                }
                break;

            // keyState is ignored for kind 1 and the default branch, so any value, even null,
            // sends the same code.
            case 1:
                keySender.sendKey(112);
                sink.dispatchToListeners(KeyEvent2.eActionKeyPressed);
                break;

            default:
                keySender.sendKey(111);
                sink.dispatchToListeners(KeyEvent2.eActionKeyPressed);
                break;
        }
    }

    @Override
    public final void updateView() {
        switch (kind) {
            case 0:  // ArrowKeyHandler
                break;

            case 1:
                break;

            default:
                break;
        }
    }
}
