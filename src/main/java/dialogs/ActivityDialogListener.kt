package dialogs

import android.content.DialogInterface
import com.rallaro.polaris.ui.BaseActivity

/**
 * The buttons of a BaseActivity's no-internet dialog: kind 0 Retry, kind 1 Cancel. Either closes
 * the dialog; the activity keeps it and shows it again on resume while the network stays down,
 * and the next online report drops it.
 */
class ActivityDialogListener(val activity: BaseActivity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
