package settings.preferences

import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment
import com.rallaro.polaris.remotecontrol.settings.SwitchWithProgressPreference
import io.reactivex.rxjava3.functions.Consumer

/**
 * Consumes RxJava emissions for one settings preference and posts each update to the fragment's
 * activity UI thread. Nothing runs when the fragment has no activity. Kinds 0 and 2 cast to
 * Boolean and enable or disable the switch through DeferredSwitchUpdate. Kind 1 casts to
 * BlankScreenState, and any other kind casts to AdminModeState. A value of the wrong type throws
 * ClassCastException.
 */
class BlankScreenStateConsumer(val fragment: RCSettingsFragment,
                               val preference: SwitchWithProgressPreference,
                               val kind: Int
) : Consumer<Any> {
    override fun accept(t: Any) {
        when(kind) {
            0 -> { (t as Boolean).let { fragment.activity?.runOnUiThread(
                DeferredSwitchUpdate(preference, it, 0)) } }

            // The value goes to updateBlankingPreference with the preference it belongs to.
            1 -> { (t as BlankScreenState).let {
                with (fragment) {
                    activity?.runOnUiThread { updateBlankingPreference(it, preference) }
                }}
            }

            2 -> { (t as Boolean).let {
                fragment.activity?.runOnUiThread(
                    DeferredSwitchUpdate(preference, it, 1)) } }

            else -> { (t as AdminModeState).let { with (fragment) {
                // The value goes to updateAdminModePreference with the preference it belongs to.
                activity?.runOnUiThread { updateAdminModePreference(it, preference) }
            }}}
        }
    }
}
