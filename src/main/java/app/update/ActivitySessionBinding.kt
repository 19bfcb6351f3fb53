package app.update

import android.view.View

/**
 * The views of the session screen (activity_session: action button, content layout, toolbar) or
 * of its remote-control request step (fragment_support_rc: cancel button, steps, request-again
 * button), in the order the layout's users pass them; [kind] tells which layout.
 */
class ActivitySessionBinding(
    val root: View,
    val second: View,
    val third: View,
    val fourth: View,
    val kind: Int,
) {
    val actionButton: View get() = second
    val contentLayout: View get() = third

    val cancelButton: View get() = second
    val rcSteps: View get() = third
    val requestAgainButton: View get() = fourth
}
