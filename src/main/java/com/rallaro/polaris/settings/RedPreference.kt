package com.rallaro.polaris.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.rallaro.R

/**
 * The RedPreference class is a custom Preference subclass responsible for applying a red text color to the preference title.
 */
class RedPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = R.attr.preferenceStyle
) : Preference(context, attrs, defStyleAttr, defStyleAttr) {

    /**
     * Runs after the base bind on every bind, so the title turns red whenever this preference's
     * view is bound, including a recycled view.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView.let { view ->
            view.findViewById<TextView>(android.R.id.title)!!.setTextColor(view.context.getColor(R.color.red500))
        }
    }
}
