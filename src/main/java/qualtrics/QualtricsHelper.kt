package qualtrics

import com.qualtrics.digital.Qualtrics

/**
 * A screen's hold on the Qualtrics intercept properties it sets (kind 0: the settings screen's
 * switch-back survey). release() clears them when the screen's view goes, so a later intercept
 * does not read this screen's values.
 */
class QualtricsHelper(val kind: Int) {
    fun release() {
        Qualtrics.instance().properties.setString("SupportSessionID", "")
        Qualtrics.instance().properties.setString("sessionDuration", "")
    }
}
