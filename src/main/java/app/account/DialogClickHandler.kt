package app.account

import android.content.DialogInterface
import app.logging.LogHelper
import app.session3.ErrorEvent
import app.session3.SuspendedState
import app.session3.WaitingState
import com.rallaro.polaris.account.ClearAccountFragment
import com.rallaro.polaris.attended.EndSessionDialog
import com.rallaro.polaris.attended.SessionActivity

/**
 * One listener for three dialogs. cases picks the action, and bigRef must be of the type that case
 * casts to, or a ClassCastException is thrown.
 */
class DialogClickHandler(
    val bigRef: Any,
    val cases: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (cases) {
            0 -> {
                (bigRef as ClearAccountFragment).account.clearSession(true)
            }

            1 -> {
                (bigRef as EndSessionDialog).session.end()
            }

            else -> {
                val activity = bigRef as SessionActivity
                val session = activity.viewModel.session
                val state = session.state
                // The error state is resolved only while the session is still in an error,
                // suspended or waiting state. Otherwise the click is only logged.
                if (state.value !is ErrorEvent && state.value !is SuspendedState && state.value !is WaitingState) {
                    LogHelper.info("Session", "The session seems to have been closed or recovered from the error state.")
                } else {
                    session.resolveErrorState()
                }
                // Only this branch dismisses the dialog explicitly.
                dialog.dismiss()
            }
        }
    }
}
