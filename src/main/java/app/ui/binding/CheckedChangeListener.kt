package app.ui.binding

import android.widget.CompoundButton

import com.google.android.material.chip.Chip
import com.rallaro.polaris.remotecontrol.settings.SwitchWithProgressPreference

/**
 * Dispatches by kind: 0 drives a Chip, any other value a SwitchWithProgressPreference. The target
 * must match the kind or the cast throws.
 */
class CheckedChangeListener(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                // Material's own Chip listener (its group bookkeeping and the listener it keeps
                // are private to Chip, which does this itself); nothing in the app creates kind 0.
                target as Chip
            }
            else -> {
                val pref = target as SwitchWithProgressPreference
                pref.setChecked(isChecked)
                // The preference is updated first, then its change listener is told, if any.
                pref.onPreferenceChangeListener?.onPreferenceChange(pref, isChecked)
            }
        }
    }
}
