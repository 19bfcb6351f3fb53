/*
 * Routes clicks from many screens through one listener class. The kind picks the action, and arg1
 * and arg2 are cast to whatever that action needs, such as a web view with its screen, a balloon
 * listener, or a dialog with its activity. A wrong pairing of kind and arguments fails at the cast
 * when the click arrives, not when the dispatcher is built.
 */
package app.settings

import android.app.Dialog
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.rallaro.R
import com.rallaro.polaris.MainActivity
import com.rallaro.polaris.settings.SettingsFragment
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.OnBalloonClickListener
import com.skydoves.balloon.OnBalloonOverlayClickListener
import com.skydoves.balloon.overlay.BalloonOverlayOval
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import app.hosts.HostAdapter
import app.hosts.HostModel
import app.polaris.main.OnBoardingModel
import app.update.ActivitySessionBinding
import app.update.UpdateCheckListener

class ClickDispatcher(kind: Int, arg1: Any, arg2: Any) : View.OnClickListener {

    @JvmField
    val kind: Int = kind

    @JvmField
    val arg1: Any = arg1

    @JvmField
    val arg2: Any = arg2

    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                val webView = arg1 as WebView
                var `this` = arg2 as SettingsFragment
                // Loading stops and a PlainWebViewClient replaces the old client before the dialog
                // closes, so the old client gets no further callbacks for the abandoned page.
                webView.stopLoading()
                webView.setWebViewClient(PlainWebViewClient())
                `this`.surveyDialog?.dismiss()
            }
            // The clicked view must be non-null for this kind.
            1 -> (arg1 as OnBalloonClickListener).onBalloonClick(v!!)
            2 -> (arg1 as OnBalloonOverlayClickListener).onBalloonOverlayClick()
            3 -> {
                var `this` = arg1 as HostAdapter
                val viewStack = arg2 as HostModel
                // The HostModel given at construction is handed to the adapter's listener.
                `this`.listener.invoke(viewStack)
            }
            4 -> {
                // Snackbar action: run the listener, then dismiss with the action event
                val view = v
                val snackbar = arg1 as com.google.android.material.snackbar.BaseTransientBottomBar<*>
                val listener = arg2 as View.OnClickListener
                listener.onClick(view)
                snackbar.dismiss()
            }
            5 -> {
                val dialog = arg1 as Dialog
                var `this` = arg2 as MainActivity
                dialog.dismiss()
                // Build the onboarding tour from scratch
                `this`.onboardingSteps = ArrayList()
                // The first-row step is added only when hosts exist and row 0 currently has a
                // view; findViewByPosition returns null for rows that are not laid out.
                val hosts = `this`.viewModel.devicesState.value as List<*>?
                if (hosts != null && hosts.size != 0) {
                    val layoutManager = (`this`.binding.hostListRecyclerView as RecyclerView).layoutManager
                    if (layoutManager != null) {
                        val firstRow = layoutManager.findViewByPosition(0)
                        if (firstRow != null) {
                            val hostsView = firstRow.findViewById<View>(R.id.rowContentView)
                            if (hostsView != null) {
                                `this`.onboardingSteps.add(OnBoardingModel(hostsView, ArrowOrientation.BOTTOM, BalloonOverlayRoundRect(16f, 16f),
                                    "Connect quicker", "Just tap a computer to connect to it in no time.", `this`.onboardingSteps.isEmpty(), false))
                            }
                        }
                    }
                }
                if (`this`.searchVisible) {
                     `this`.onboardingSteps.add(OnBoardingModel((`this`.binding.searchIcon as ImageView), ArrowOrientation.TOP, BalloonOverlayOval,
                         "Search easier", "Find the right computer right in the palm of your hand.", `this`.onboardingSteps.isEmpty(), false))
                }
                 // Each isEmpty() is read before its add, so only the first step added is flagged
                 // as first. The settings step is always added and always last, hence its final
                 // true. With no hosts and search hidden, it is the only step and is flagged both
                 // first and last.
                 `this`.onboardingSteps.add(OnBoardingModel((`this`.binding.settingsHeader as LinearLayout), ArrowOrientation.BOTTOM, BalloonOverlayOval,
                     "Straightforward settings", "Check your profile and other settings up here.",
                     `this`.onboardingSteps.isEmpty(), true))
                `this`.showOnboardingStep()
            }
            6 -> {
                val webView = arg1 as WebView
                var `this` = arg2 as MainActivity
                // Same teardown as kind 0, but it ends by closing the access code dialog instead
                // of the survey dialog.
                webView.stopLoading()
                webView.setWebViewClient(PlainWebViewClient())
                `this`.dismissAccessCodeDialog()
            }
            else -> {
                val dialog = arg1 as Dialog
                var `this` = arg2 as ActivitySessionBinding
                dialog.dismiss()
                // Failures of the update check are ignored
                try {
                    // Reading value creates the lazy AppUpdateManager on first use. Success and
                    // failure each get their own UpdateCheckListener for the same binding.
                    val task = ((`this`.appUpdateManagerDelegate as Lazy<*>).value as AppUpdateManager).appUpdateInfo
                    task.addOnSuccessListener(UpdateCheckListener(`this`))
                    task.addOnFailureListener(UpdateCheckListener(`this`))
                } catch (e: Exception) {
                }
            }
        }
    }

}
