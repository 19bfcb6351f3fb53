package settings.preferences

import android.content.DialogInterface
import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment
import com.rallaro.polaris.session.protocol.Messages
import com.rallaro.polaris.session.protocol.RebootMode

/**
 * The reboot confirmation's buttons: kind 1 asks the session to reboot the host, any other kind
 * only closes the dialog.
 */
class RebootOnClickHandler(val fragment: RCSettingsFragment, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 1) {
            val session = fragment.session
            session.sessionId?.let { session.sendMessage(Messages.ToBackend.Reboot(it, RebootMode.Normal).message) }
        }
        dialog.dismiss()
    }
}
