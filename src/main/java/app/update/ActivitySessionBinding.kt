package app.update

import android.app.Activity
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

/**
 * The views of the session screen (activity_session: action button, content layout, toolbar) or
 * of its remote-control request step (fragment_support_rc: cancel button, steps, request-again
 * button), in the order the layout's users pass them; [kind] tells which layout. The sign-in
 * screen's in-app update helper has the same shape: the activity, the launcher of the update flow
 * and what lets start-up go on.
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
