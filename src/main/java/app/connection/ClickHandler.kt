package app.connection

import android.view.View
import com.google.android.play.core.appupdate.AppUpdateManager
import com.rallaro.R
import com.rallaro.polaris.attended.SessionActivity
import com.rallaro.polaris.settings.SettingsFragment
import app.update.ActivitySessionBinding

/**
 * The type of target depends on kind; each branch casts it, so a mismatched pair throws
 * ClassCastException. The shrinker merged the app's click listeners here with Material's (date
 * picker, text field end icons, snackbar); the app's are kept.
 */
class ClickHandler(val target:Any, val kind:Int) : View.OnClickListener {
    override fun onClick(p0: View?) {

        when (kind) {
            0 -> {
                (target as SessionActivity).navController.navigate(R.id.action_global_endSessionDialog, null)
            }

            1 -> {
                val settingsFragment = target as SettingsFragment
                settingsFragment.onboardingBalloon?.dismiss()
                // Dropping the reference after dismissing makes a repeated click a no-op.
                settingsFragment.onboardingBalloon = null
            }

            else -> {
                val activitySessionBinding = target as ActivitySessionBinding
                // The Lazy is resolved here, on the first click, if it wasn't already.
                val unrestrictedView = (activitySessionBinding.updateManager as Lazy<*>).value
                    as AppUpdateManager
                unrestrictedView.completeUpdate()

            }

        }
    }

}
