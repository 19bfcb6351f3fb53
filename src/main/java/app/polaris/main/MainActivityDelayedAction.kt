/*
 * Holds work that MainActivity runs later, with kind choosing which. Kind 0 shows the
 * pre-onboarding dialog once per preference store, kind 1 removes the activity's observers from
 * devicesState, and any other kind hides the web view progress bar. MainActivityStateHandler posts
 * kind 0 one second after each host list arrives.
 */
package app.polaris.main

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.settings.ClickDispatcher
import com.rallaro.RallaRoApplication
import com.rallaro.R
import com.rallaro.polaris.MainActivity
import com.rallaro.utils.CommonUtils

class MainActivityDelayedAction(val activity: MainActivity,
                            val kind: Int
) : Runnable {
    override fun run() {
        with(activity) {
            when(kind) {
                0 -> {
                    // The flag is written with commit, before the dialog is shown. Later posts of
                    // kind 0 therefore find it true and show nothing.
                    if (!CommonUtils.prefs.getBoolean("POLARIS_COMPUTER_LIST_ON_BOARDING_FLOW", false)) {
                        CommonUtils.prefs.edit().putBoolean("POLARIS_COMPUTER_LIST_ON_BOARDING_FLOW", true).commit()
                        Dialog(this).apply {
                            // The dialog cannot be cancelled, so the tvCheckItOut button's
                            // ClickDispatcher handler is the only way out this code provides.
                            setCancelable(false)
                            setContentView(R.layout.custom_pre_onboarding_ui)
                            // The !! throws if the layout lacks the view.
                            findViewById<ImageView>(R.id.imageViewPreOnboarding)!!.apply {
                                // Comparing with true treats a null largeScreen as a small screen.
                                if (RallaRoApplication.instance.largeScreen == true)
                                    setImageResource(R.drawable.ic_pre_onboarding_computer_list_tab)
                                else
                                    setImageResource(R.drawable.ic_pre_onboarding_computer_list)
                            }
                            findViewById<TextView>(R.id.tvCheckItOut)!!.setOnClickListener(
                                ClickDispatcher(5, this, this@with))

                            // A transparent window background lets only the layout's own drawing
                            // show.
                            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        }.show()
                    }
                }


                1 -> {
                    viewModel.devicesState.removeObservers(this)
                }

                else -> { webViewProgressBar?.visibility = View.GONE }
            }
        }
    }
}
