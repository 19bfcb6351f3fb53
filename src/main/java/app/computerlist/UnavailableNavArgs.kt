package app.computerlist

import android.os.Bundle
import com.rallaro.R

data class UnavailableNavArgs(val reason: String) : z4.y_2 {
    override fun a(): Int = R.id.action_global_unavailableFragment
    override fun b(): Bundle =
        Bundle().apply {
            // Stored under the "reason" key; readers of this Bundle must use the same key.
            putString("reason", reason)
        }

    override fun toString(): String = "ActionGlobalUnavailableFragment(reason=$reason)"
}
