/*
 * Routes two callbacks to screens through the held target. An activity result from the sign-in
 * screen's update check either logs success or, on any other result code, shows a full-screen
 * update dialog whose button is handled by ClickDispatcher. A window-insets callback turns the
 * session screen's insets into margins on the toolbar. Each path casts target to its own screen
 * type, so an adapter must be built with the screen that matches the callback it serves.
 */
package app.dispatch

import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.settings.ClickDispatcher
import com.google.android.material.appbar.MaterialToolbar
import com.rallaro.R
import com.rallaro.polaris.attended.SessionActivity
import com.rallaro.views.LoginActivity
import app.logging.LogHelper as AppLog

// Shared callback adapter: `kind` selects which target call each interface method forwards to.
// The shrinker merged the app's callbacks here with library ones (Pendo, Sentry, datatransport);
// the app's are kept: the sign-in screen's update result (kind 6) and the session screen's insets.
class DispatchAdapter(@JvmField val target: Any?, @JvmField val kind: Int) : ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener {
    override fun onActivityResult(result: ActivityResult) = onUpdateResult(result)

    fun onUpdateResult(result: Any?) {
        // Both casts throw if target is not a LoginActivity or the result is not an
        // ActivityResult, and the non-null assertion throws when appUpdateHelper is null.
        val helper = (target as LoginActivity).appUpdateHelper!!
        val activityResult = result as androidx.activity.result.ActivityResult
        
        // RESULT_CANCELED and any custom code land here, not only failures.
        if (activityResult.resultCode != android.app.Activity.RESULT_OK) {
            AppLog.log("InAppUpdateHelper", "In-app update check failed or cancelled.")
            val dialog = android.app.Dialog(helper.first as LoginActivity, R.style.FullScreenDialog)
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_update_available)
            // Back presses and outside taps do not close this dialog.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)

            dialog.window?.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.decorView?.systemUiVisibility = (android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

            // The assertion throws if the inflated layout lacks this button; kind 7 gets the
            // dialog and helper.
            dialog.findViewById<android.widget.Button>(R.id.btn_update_now)!!.setOnClickListener(ClickDispatcher(7, dialog, helper))

            dialog.show()
        } else {
            AppLog.log("InAppUpdateHelper", "In-app update check successful.")
        }
    }

    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val activity = target as SessionActivity
        val insets = windowInsets.getInsets(647)
        // If the view's params are not margin params, nothing changes.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            // Bottom margin is forced to 0: insets (0, 48, 0, 24) give margins (0, 48, 0, 0), and
            // this same params object is then set on the toolbar.
            params.setMargins(insets.left, insets.top, insets.right, 0)
            (activity.binding.fourth as MaterialToolbar).layoutParams = params
            // Insets are returned unconsumed on both paths.
            return windowInsets
        }
        return windowInsets
    }
}
