package app.keyhandler;

public enum KeyEvent2 {
    eContentKeyPressed, // key pressed within the content
    eModifierKeyPressed,  // ctrl, win or alt key pressed
    eActionKeyPressed,    // arrow or other action key pressed
    eKeyBoardHidden,      // keyboard was hidden
    /**
     * Panel showing events close every panel except the one named.
     */
    eFnPanelShowing,
    ePagePanelShowing,
}
