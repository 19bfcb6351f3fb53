/*
 * Swaps a switch preference's switch for a progress view while a change is pending.
 * onBindViewHolder keeps both views from the bound row and syncs the switch to the stored state.
 * showProgress hides the switch, and the next setChecked shows it again with the new value before
 * storing it through the superclass.
 */
package com.rallaro.polaris.remotecontrol.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.compose.ui.platform.ComposeView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import app.ui.binding.CheckedChangeListener
import com.rallaro.R

// A switch preference that can show a progress indicator in place of its switch.
class SwitchWithProgressPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                             defStyle: Int = R.attr.preferenceStyle,
                                                             defStyleRes: Int = defStyle) :
        SwitchPreference(context, attrs, defStyle, defStyleRes) {
    /**
     * Both views come from the last bind and stay null before it, so calls made earlier only
     * change the stored value.
     */
    private var progressView: ComposeView? = null
    private var switchView: SwitchCompat? = null

    init {
        // The layout must hold views with ids progress and switchView.
        layoutResource = R.layout.switch_with_progress
    }

    override fun setChecked(checked: Boolean) {
        progressView?.visibility = View.INVISIBLE
        switchView?.visibility = View.VISIBLE
        // Detached meanwhile, so a value set here is not taken for a flip and sent again.
        switchView?.setOnCheckedChangeListener(null)
        switchView?.isChecked = checked
        switchView?.setOnCheckedChangeListener(CheckedChangeListener(this, 1))
        super.setChecked(checked)
    }

    fun showProgress() {
        switchView?.visibility = View.INVISIBLE
        progressView?.visibility = View.VISIBLE
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        progressView = holder.itemView.findViewById(R.id.progress)
        val compat = holder.itemView.findViewById<SwitchCompat>(R.id.switchView)
        switchView = compat
        // Synced before the listener is attached, so this update is not taken for a user flip.
        compat?.isChecked = isChecked
        switchView?.setOnCheckedChangeListener(CheckedChangeListener(this, 1))
    }
}
