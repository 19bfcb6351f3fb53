package com.rallaro.polaris

import com.qualtrics.digital.Qualtrics
import com.rallaro.R
import java.util.TimerTask

/**
 * Runs when a session has ended and MainActivity is back: the session's id and length become the
 * survey properties (the general feedback clears them again) and the feedback intercept is
 * evaluated, MainActivity showing it if it passes.
 */
class SessionStartTask(
    val activity: MainActivity,
    val sessionId: String,
    val elapsedTime: String
) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            Qualtrics.instance().properties.setString("SupportSessionID", sessionId)
            Qualtrics.instance().properties.setString("sessionDuration", elapsedTime)
            Qualtrics.instance().evaluateIntercept(
                activity.getString(R.string.QUALTRICS_GENERAL_FEEDBACK_INTERCEPT_ID),
                activity
            )
        }
    }
}
