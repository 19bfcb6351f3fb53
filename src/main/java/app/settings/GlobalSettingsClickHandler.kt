/*
 * Handles clicks on global settings preferences, with the action chosen by the case number given
 * at construction. Case 0 counts quick taps in the fragment's lastSyncIndex and lastSyncTime. A
 * fourth tap in a row flips FlowGlobals.initialized, sets two logging globals, opens or closes the
 * log file, and shows a toast. Cases 1 and 2 open the terms of service and the privacy policy. Any
 * other case asks Qualtrics to evaluate the general feedback intercept, with a new handler as the
 * callback, and that handler's run shows the intercept.
 */
package app.settings

import android.widget.Toast
import androidx.preference.Preference
import app.logging.ComposeStateHolderC
import app.logging.FileLogWriter
import app.logging.FlowGlobals
import com.rallaro.R
import com.rallaro.polaris.settings.GlobalSettingsFragment
import com.qualtrics.digital.IQualtricsCallback
import com.qualtrics.digital.Qualtrics
import com.qualtrics.digital.TargetingResult
import kotlinx.coroutines.launch

class GlobalSettingsClickHandler(
    val fragment: GlobalSettingsFragment,
    private val mCase: Int
) : Preference.OnPreferenceClickListener, IQualtricsCallback {
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (mCase) {
            0 -> {
                val time = System.currentTimeMillis()
                var clickCount: Int = fragment.lastSyncIndex
                // Taps at 0, 1500, 3000 and 4500 ms give counts 1, 2, 3 and 4, so the fourth tap
                // toggles logging. A gap over 2000 ms resets the count to 1, and so does the tap
                // after a count of 4, because clickCount < 4 then fails.
                if (fragment.lastSyncTime >= time - 2000 && clickCount < 4) {
                    fragment.lastSyncIndex = clickCount + 1
                } else {
                    fragment.lastSyncIndex = 1
                }
                fragment.lastSyncTime = time

                // four clicks, each within 2 seconds of the previous one, toggle full logging
                if (fragment.lastSyncIndex == 4) {
                    FlowGlobals.initialized = !FlowGlobals.initialized

                    if (FlowGlobals.initialized) {
                        ComposeStateHolderC.limit = 2
                        FileLogWriter.maxRetries = 2
                    } else {
                        FileLogWriter.maxRetries = 3
                        ComposeStateHolderC.limit = 4
                    }

                    if (FlowGlobals.initialized) {
                        val writer = fragment.logfileWriter
                        val context = fragment.requireContext()
                        // The context is stored on the writer before canWriteLog and openLogFile
                        // run.
                        writer.appContext = context

                        if (writer.canWriteLog(context)) {
                            // The file opens asynchronously on the writer's scope, so the toast
                            // below may appear before the file is open.
                            writer.scope.launch {
                                writer.openLogFile(context)
                            }
                        }

                        val message = fragment.getString(R.string.settings_full_log_enabled)
                        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                    } else {
                        fragment.logfileWriter.l()

                        val message = fragment.getString(R.string.settings_full_log_disabled)
                        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            1 -> {
                fragment.termsOfService.launchBrowser()
            }
            2 -> {
                fragment.privacyPolicy.launchBrowser()
            }
            else -> {
                // No match, default to general feedback

                Qualtrics.instance().properties.setString("SupportSessionID", "")
                Qualtrics.instance().properties.setString("sessionDuration", "")

                val qualtrics2 = Qualtrics.instance()
                qualtrics2.evaluateIntercept(
                    fragment.getString(R.string.QUALTRICS_GENERAL_FEEDBACK_INTERCEPT_ID),
                    GlobalSettingsClickHandler(fragment, 4)
                )
            }
        }

        // Every case reports the click as handled.
        return true
    }

    override fun run(targetingResult: TargetingResult?) {
        if (targetingResult != null && targetingResult.passed()) {
            // The result may arrive after the fragment has detached, and requireContext would then
            // throw.
            if (fragment.isAdded) {
                Qualtrics.instance().displayIntercept(fragment.requireContext(), targetingResult.getInterceptID(), 0, true)
            }
        }
    }
}
