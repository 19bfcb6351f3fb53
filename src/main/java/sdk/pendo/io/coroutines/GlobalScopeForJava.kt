package sdk.pendo.io.coroutines

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

object GlobalScopeForJava {
    /**
     * Immediate runs the task inline when already on the main thread instead of re-posting it.
     */
    private var mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main.immediate

    // Runs the given task on the main thread from Java callers
    fun launchOnMain(runnable: Runnable) {
        GlobalScope.launch(mainDispatcher) { runnable.run() }
    }
}
