/*
 * Handles a dialog button press. The cases code fixed at construction picks the action, and bigRef
 * is cast to the type that action needs, so a mismatched pair fails with ClassCastException. Code
 * 0 clears the account session as user-requested, 1 asks the end-session handler to end, and any
 * other code deals with the session activity's session.
 */
package app.account

import android.content.DialogInterface
import app.logging.LogHelper
import app.session3.Error
import app.session3.SuspendedState
import app.session3.WaitingState
import com.rallaro.polaris.account.ClearAccountFragment
import com.rallaro.polaris.attended.EndSessionDialog
import com.rallaro.polaris.attended.SessionActivity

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
                (bigRef as EndSessionDialog).endSessionHandler.requestEnd()
            }

            else -> {
                val activity = bigRef as SessionActivity
                val session = activity.viewModel.session
                val state = session.sessionStateAlias
                // The session is terminated only from the error, suspended or waiting states; in
                // any other state this only logs.
                if (state.state !is Error && state.state !is SuspendedState && state.state !is WaitingState) {
                    LogHelper.info("Session", "The session seems to have been closed or recovered from the error state.")
                } else {
                    session.terminate()
                }
                // Only this branch dismisses the dialog itself.
                dialog.dismiss()
            }
        }
    }
}
