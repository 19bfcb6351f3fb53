/*
 * Handles clicks on settings preferences, with the action chosen by mCase, and also listens for
 * status changes. Case 0 shows the fragment's biometric prompt, if there is one. Case 1 opens the
 * app's store listing. Any other case shows the clear account dialog. A valid status shows the
 * biometric prompt; an invalid status with showError set shows the error as a toast.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.preference.Preference
import com.rallaro.polaris.account.ClearAccountFragment
import com.rallaro.polaris.settings.SettingsFragment
import com.rallaro.utils.StatusListener

class SettingsClickHandler     /**
 * @param fragment the fragment whose actions this handles, e.g. bringing up the clear account dialog
 */
    (  //Button fragment + case Index
        private val fragment: SettingsFragment,
        val mCase: Int
) : Preference.OnPreferenceClickListener , StatusListener
{
    override fun onPreferenceClick (preference: Preference): Boolean
    {
        when (mCase) {
            0 -> {
                if (fragment.biometricPrompt != null) {
                    fragment.biometricPrompt!!.show()
                }
                // Unlike the other cases, this one reports the click as not handled.
                return false
            }

            1 -> {
                var pkgName = fragment.requireContext().applicationContext.packageName
                if (pkgName.endsWith(".debug", false))
                {
                    // ".debug" is six characters, so "a.b.debug" becomes "a.b" and debug builds
                    // link to the release listing.
                    pkgName = pkgName.substring(0, pkgName.length - 6)
                }

                val intent = Intent(
                   Intent.ACTION_VIEW,
                   Uri.parse("market://details?id=$pkgName")
                )
                // The store page opens as a separate document and task, and it is not kept in this
                // app's history.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                try {
                    fragment.requireContext().startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // If Play Store app is not installed, open page with web browser
                    fragment.requireContext().startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$pkgName")
                        )
                    )
                }

            }

            else -> {
                val ft: FragmentTransaction = fragment.childFragmentManager.beginTransaction()
                // Any earlier dialog under the same tag is removed in the same transaction, so two
                // never stack.
                val prev: Fragment? = fragment.childFragmentManager.findFragmentByTag("ClearAccountFragment")
                if (prev != null)
                {
                    ft.remove(prev)
                }

                // Pressing back reverses this transaction and dismisses the dialog.
                ft.addToBackStack("ClearAccountFragment")
                // This local shadows the fragment property for the rest of the branch.
                val fragment = ClearAccountFragment()
                fragment.show(ft, "ClearAccountFragment")
            }
        }

        return true
    }

    override fun onStatusChanged (isValid: Boolean, showError: Boolean, error: String ?)
    {
        if (isValid)
        {
            if (fragment.biometricPrompt != null)
            {
                fragment.biometricPrompt!!.show()
            }
        }
        else if (showError)
        {
            // The error text may be null here.
            Toast.makeText(fragment.activity?.applicationContext, error, Toast.LENGTH_SHORT).show()
        }
    }
}
