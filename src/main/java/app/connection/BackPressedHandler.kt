/*
 * Routes a back press to screen-specific handling, chosen by an integer kind fixed at
 * construction. The stored target is typed Any and cast inside each branch, so the kind must match
 * the object passed in or a ClassCastException is thrown. The activity constructor registers the
 * callback enabled. The NavController constructor starts it disabled, so that path runs only after
 * the callback is enabled elsewhere.
 */
package app.connection

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.common.LoginControllerHolder
import app.common.PaintState
import app.logging.LogHelper
import com.rallaro.R
import com.rallaro.polaris.MainActivity
import com.rallaro.polaris.attended.SessionActivity
import com.rallaro.polaris.biometrics.UnlockActivity
import com.rallaro.utils.ResumableScreen
import com.rallaro.views.RallaRoActivity
import com.rallaro.views.NavigationActivity
import com.rallaro.views.SSOLoginActivity
import com.rallaro.views.TnpsActivity
import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavController

class BackPressedHandler : OnBackPressedCallback {
    /**
     * Holds an AppCompatActivity for kinds 0 to 6 and the NavController for the else branch.
     */
    val activity: Any
    val kind:Int
    /**
     * Activity handlers pass true to OnBackPressedCallback.
     */
    constructor(activity: AppCompatActivity, kind: Int): super(true) {
        this.kind = kind
        this.activity = activity
    }

    /**
     * Kind 7 is outside 0 to 6, so it always reaches the else branch that pops the navigation back
     * stack.
     */
    constructor(navController: NavController): super(false) {
        kind = 7
        this.activity = navController
    }

    override fun handleOnBackPressed() {

        when (kind) {
            0 -> {
                val sessionActivity = activity as SessionActivity
                // When the remote key handler does not consume the back key (returns false), the
                // end-session dialog opens instead.
                if (!sessionActivity.remoteKeyAndMotionEventHandler.handleBackKey()) {
                    sessionActivity.navController.navigate(R.id.action_global_endSessionDialog, null)
                }
            }

            1 -> {
                val rallaRoActivity = activity as RallaRoActivity
                val backgroundPanel =
                    rallaRoActivity.findViewById<View>(R.id.dynamicMenuBackground)
                // If the layout has no dynamic menu background, the press does nothing; a visible
                // menu is closed first, and only with it hidden does back disconnect.
                if (backgroundPanel != null) {
                    if (backgroundPanel.visibility == View.VISIBLE) {
                        rallaRoActivity.userInterface.setDynamicMenuVisible(false)
                    } else {
                        rallaRoActivity.userInterface.disconnect()
                    }
                }
            }

            2 -> {
                // Without a cached screen the task is always moved to the back.
                val screen = PaintState.getInstance().cache as ResumableScreen?
                if (screen == null || !screen.isAvailable()) {
                    // When a cached screen is available, the press is swallowed and nothing
                    // happens.
                    val mainActivity = activity as NavigationActivity
                    mainActivity.moveTaskToBack(true)
                }
            }

            3 -> {
                // Controls in the shared LoginControllerHolder are reset before the activity
                // finishes.
                LoginControllerHolder.getInstance().resetControls()
                val ssoLoginActivity = activity as SSOLoginActivity
                ssoLoginActivity.finish()
            }

            4 -> {
                val tnpsActivity = activity as TnpsActivity
                val webView = tnpsActivity.webView
                // Loading is stopped and the activity's web view reference is cleared before
                // finishing, so it no longer points to that view.
                if (webView != null) {
                    webView.stopLoading()
                    tnpsActivity.webView = null
                }
                tnpsActivity.finish()
            }

            5 -> {
                LogHelper.verbose("UnlockActivity", "onBackPressed()")
                val unlockActivity = activity as UnlockActivity
                unlockActivity.stepBack2(false)
            }

            6 -> {
                val mainActivity = activity as MainActivity
                // This screen never finishes on back; its task is moved to the background instead.
                mainActivity.moveTaskToBack(true)
            }

            else -> {
                val navController = activity as NavController
                // An empty back stack makes this a no-op. The current entry is popped inclusively;
                // the controller tells its listeners when the pop succeeded.
                navController.currentBackStackEntry?.let {
                    navController.popBackStack(it.destination.id, true, false)
                }

            }

        }

    }

}
