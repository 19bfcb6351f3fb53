package app.viewmodel

/**
 * The lifecycle of one injected view model: ends when the view model is cleared.
 */
class CloseCallback {
    @Volatile
    var cleared = false
        private set

    fun onCleared() {
        cleared = true
    }
}
