package app.bridge

import androidx.preference.Preference
import com.rallaro.utils.CommonUtils

/**
 * One class backs several unrelated interfaces. `kind` picks the behaviour inside each method, and
 * any kind a method does not list takes that method's else branch.
 */
class MultiModeHandler(val kind: Int) : Preference.OnPreferenceClickListener {

    /**
     * Only kind 10 flips the saved-password flag and returns false; every other kind returns true
     * without side effects.
     */
    override fun onPreferenceClick(key: Preference): Boolean {
        if (this.kind != 10) {
            return true
        }
        CommonUtils.setPasswordSaved(!CommonUtils.isPasswordSaved())
        return false
    }
}
