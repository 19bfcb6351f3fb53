package accounts

import android.content.DialogInterface

/**
 * Dismiss listener of the delete-login dialog. Confirming is handled by the OK button; closing
 * the dialog leaves the settings screen as it was, so nothing is undone here.
 */
class ClearAccountDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {}
}
