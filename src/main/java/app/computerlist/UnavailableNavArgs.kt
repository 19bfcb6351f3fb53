/*
 * Navigation directions for the global action to the unavailable screen; arguments builds a new
 * Bundle on each read, holding reason under "reason".
 */
package app.computerlist

import android.os.Bundle
import androidx.navigation.NavDirections
import com.rallaro.R

data class UnavailableNavArgs(val reason: String) : NavDirections {
    override val actionId: Int = R.id.action_global_unavailableFragment
    override val arguments: Bundle get() =
        Bundle().apply {
            putString("reason", reason)
        }

    override fun toString(): String = "ActionGlobalUnavailableFragment(reason=$reason)"
}
