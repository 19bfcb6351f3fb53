/*
 * Values handed to onKeyState; ArrowKeyHandler kind 0 maps each arrow value to its own key code.
 */
package app.keyhandler;

public enum KeyState {
    escKeyState,
    winKeyState,
    ctrlKeyState,
    altKeyState,
    delKeyState,
    pageKeyState,
    fnKeyState,
    arrowLeftKeyState,
    arrowDownKeyState,
    arrowUpKeyState,
    arrowRightKeyState,
    invalidState
}
