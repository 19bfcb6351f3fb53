/*
 * Handles clicks on MainActivity views, with kind choosing the action. Kind 0 collapses the app
 * bar, 1 opens global settings, and 2 expands the search item. Kinds 3 to 5 and any other value
 * drive the onboarding balloon through the activity's currentStepIndex and showOnboardingStep.
 */
package app.polaris.main

import android.content.Intent
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.rallaro.polaris.MainActivity
import com.rallaro.polaris.settings.GlobalSettingsActivity
import com.rallaro.views.G2PBaseActivity
import app.common.TaggedDispatcher

class MainActivityClickHandler(val activity: MainActivity,
                               val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(activity) {
            when(kind) {
                // The second argument animates the collapse.
                0 -> { (binding.appBarLayout as AppBarLayout).setExpanded(false, true) }

                1 -> {
                    val navigator = TaggedDispatcher.getInstance()
                    // The intent starts from the activity held by TaggedDispatcher, not from this
                    // MainActivity. The cast throws ClassCastException if that activity is not a
                    // G2PBaseActivity.
                    val intent = Intent(navigator.activity as G2PBaseActivity, GlobalSettingsActivity::class.java)
                    (navigator.activity as G2PBaseActivity).startActivity(intent)
                }

                2 -> { searchMenuItem?.expandActionView() }

                3 -> {
                    onboardingBalloon?.dismiss()
                    onboardingBalloon = null
                }

                // Kind 4 steps back one onboarding step and kind 5 steps forward one. Both dismiss
                // and clear the current balloon before showOnboardingStep reads the new index.
                4 -> {
                    onboardingBalloon?.dismiss()
                    onboardingBalloon = null
                    currentStepIndex--
                    showOnboardingStep()
                }

                5 -> {
                    onboardingBalloon?.dismiss()
                    onboardingBalloon = null
                    currentStepIndex++
                    showOnboardingStep()
                }

                else -> {
                    // Any kind outside 0 to 5 acts like kind 3 and only closes the balloon.
                    onboardingBalloon?.dismiss()
                    onboardingBalloon = null
                }
            }
        }
    }
}
