package remotesession

/** How touches drive the remote pointer; value is the stored setting (KEY_PREF_MOUSE_MODE). */
enum class InputMode(val value: Int) {
    DIRECT(0),
    MOUSE_MOVES(1),
    SCREEN_MOVES(2),
}
