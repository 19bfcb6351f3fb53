package settings.preferences

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import app.session3.SessionType
import com.rallaro.R
import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment
import com.rallaro.polaris.remotecontrol.ui.ComboKeysDialogFragment
import com.rallaro.polaris.session.protocol.Messages
import com.rallaro.polaris.settings.RCHintsFragment

/**
 * Listens to RC settings preferences. Every change, whatever the kind, is read as the blank-screen
 * Boolean and sent to the backend. Clicks use kind: 2 shows the combo keys dialog, 1 shows hints,
 * and any other kind asks to confirm a reboot. Both callbacks return true.
 */
class SettingsPreferenceListener(val fragment: RCSettingsFragment, val kind: Int)
    : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Kind is ignored here. A non-Boolean newValue throws ClassCastException.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val session = fragment.session
        (newValue as Boolean).let { v ->
            session.sessionId?.let {
                session.sendMessage(Messages.ToBackend.SetBlankScreen(it, v).message)
                // The client state becomes BlankScreenPending right after the message is sent.
                session.clientStateSubject.update(BlankScreenPending)
            }
        }
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when(kind) {
            // An existing ComboKeysDialogFragment found by tag is shown again. A new one is only
            // built, with arguments, when none exists.
            2 -> return with (fragment) {
                (parentFragmentManager.findFragmentByTag("ComboKeysDialogFragment") as DialogFragment? ?:
                    ComboKeysDialogFragment().also {
                        it.arguments = Bundle().apply {
                            putSerializable("_to", session.appletType)
                            // The arguments carry the applet type and whether the session mode is
                            // Attended.
                            putBoolean("_attended", session.sessionMode == SessionType.Attended)
                        }
                    }
                ).show(parentFragmentManager, "ComboKeysDialogFragment")
                true
            }

            // Hints use the activity's fragment manager rather than the parent fragment manager.
            1 -> RCHintsFragment().show(
                fragment.requireActivity().supportFragmentManager, "RCHintsFragment")

            else -> {
                with (AlertDialog.Builder(fragment.requireContext())) {
                    setMessage(R.string.rc_settings_reboot_dialog_message)
                    // Both buttons use RebootOnClickHandler, kind 1 for confirm and kind 2 for
                    // cancel.
                    setPositiveButton(R.string.rc_settings_reboot_dialog_title,
                        RebootOnClickHandler(fragment, 1))
                    setNegativeButton(R.string.common_cancel,
                        RebootOnClickHandler(fragment, 2))
                    create().let {
                        it.show()
                        // The shown confirmation dialog is stored in the fragment's
                        // progressDialog.
                        fragment.progressDialog = it
                    }
                }
            }
        }
        return true
    }
}
