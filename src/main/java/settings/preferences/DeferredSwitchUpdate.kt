package settings.preferences

import com.rallaro.polaris.remotecontrol.settings.SwitchWithProgressPreference

/**
 * Sets the preference's enabled flag to value when run on the UI thread. Both kinds do the same
 * thing, and a null value throws at !!.
 */
class DeferredSwitchUpdate(val pref: SwitchWithProgressPreference, val value: Boolean?, val kind: Int)
    : Runnable {
    override fun run() {
        when(kind) {
            0 -> { pref.setEnabled(value!!) }
            else -> { pref.setEnabled(value!!) }
        }

    }
}
