package app.ui.binding

import android.widget.CompoundButton

import app.checkable.GroupCheckedListener

import com.google.android.material.chip.Chip
import com.google.android.material.internal.a_2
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
                val chip = target as Chip
                val internalListener = chip.B0
                // Group bookkeeping runs before the chip's own listener A0 is told, and only when
                // B0 is set.
                if (internalListener != null) {
                    val chipHelper = (internalListener as GroupCheckedListener).group as a_2
                    val isValid =
                        if (isChecked) chipHelper.a(chip) else chipHelper.d(chip, chipHelper.e)
                    if (isValid) {
                        chipHelper.c()
                    }
                }
                val listener = chip.A0
                listener?.onCheckedChanged(buttonView, isChecked)
            }
            else -> {
                val pref = target as SwitchWithProgressPreference
                pref.setChecked(isChecked)
                // The preference is updated first, then Y is notified only if present.
                pref.Y?.c(pref, isChecked)
            }
        }
    }
}
