package app.update

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import app.keyhandler.ArrowKeyHandler
import app.keyhandler.KeyEvent2
import app.keyhandler.KeyHandlerBase
import app.keyhandler.KeyState
import app.keyhandler.ModifierToggleHandler
import app.keyhandler.PanelKeyHandler
import app.keyhandler.WinKeyHandler
import com.quamevio.viewer.KeyboardDetectingLayout
import dorverex.ConnectionState

/**
 * The views of the session screen (activity_session: action button, content layout, toolbar) or
 * of its remote-control request step (fragment_support_rc: cancel button, steps, request-again
 * button), in the order the layout's users pass them; [kind] tells which layout. The sign-in
 * screen's in-app update helper has the same shape: the activity, the launcher of the update flow
 * and what lets start-up go on. The viewer's key bar (kind 1) is one too: one handler for each
 * key-bar button (keyed by its KeyState), the state of the button pressed last and the screen view
 * the keys go to; the handlers tell each other of their events through dispatchToListeners.
 */
class ActivitySessionBinding(
    val first: Any,
    val second: Any,
    val third: Any,
    val fourth: Any?,
    val kind: Int,
) {
    constructor(activity: Activity, updateLauncher: ActivityResultLauncher<IntentSenderRequest>, onProceed: () -> Unit) :
        this(activity, updateLauncher, onProceed, null, 0)

    constructor(context: Context, layout: KeyboardDetectingLayout, keySender: ConnectionState) :
        this(context, layout, keySender, null, 1) {
        val arrows = ArrowKeyHandler(context, layout, keySender, this, 0)
        keyHandlers[KeyState.arrowLeftKeyState] = arrows
        keyHandlers[KeyState.arrowDownKeyState] = arrows
        keyHandlers[KeyState.arrowUpKeyState] = arrows
        keyHandlers[KeyState.arrowRightKeyState] = arrows
        keyHandlers[KeyState.delKeyState] = ArrowKeyHandler(context, layout, keySender, this, 1)
        keyHandlers[KeyState.escKeyState] = ArrowKeyHandler(context, layout, keySender, this, 2)
        // The toggles start released (Win not yet known: the shown key bar makes it released), so
        // the first key sent leaves Alt and Ctrl alone.
        keyHandlers[KeyState.altKeyState] = ModifierToggleHandler(context, layout, keySender, this, 0).apply { toggleState = 1 }
        keyHandlers[KeyState.ctrlKeyState] = ModifierToggleHandler(context, layout, keySender, this, 1).apply { toggleState = 1 }
        keyHandlers[KeyState.winKeyState] = WinKeyHandler(context, layout, keySender, this).apply { winState = -1 }
        keyHandlers[KeyState.fnKeyState] = PanelKeyHandler(context, layout, keySender, this, 0)
        keyHandlers[KeyState.pageKeyState] = PanelKeyHandler(context, layout, keySender, this, 1)
    }

    @JvmField
    val keyHandlers = HashMap<KeyState, KeyHandlerBase>()
    @JvmField
    var keyState: Any = KeyState.invalidState
    @JvmField
    var surfaceView: Any? = null

    fun dispatchToListeners(event: KeyEvent2) {
        for (handler in HashSet(keyHandlers.values)) {
            handler.onEvent(event)
        }
    }

    val root: View get() = first as View
    val actionButton: View get() = second as View
    val contentLayout: View get() = third as View

    val cancelButton: View get() = second as View
    val rcSteps: View get() = third as View
    val requestAgainButton: View get() = fourth as View

    val activity: Activity get() = first as Activity
    val updateLauncher: Any get() = second

    /** The update manager, made on first use; its callers know it under three names. */
    val updateManager: Lazy<AppUpdateManager> = lazy { AppUpdateManagerFactory.create(first as Activity) }
    val appUpdateManager: Lazy<AppUpdateManager> get() = updateManager
    val appUpdateManagerDelegate: Lazy<AppUpdateManager> get() = updateManager

    /** Start-up goes on: no update is started. */
    @Suppress("UNCHECKED_CAST")
    fun proceed() = (third as () -> Unit)()
}
