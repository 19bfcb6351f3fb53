package unavailableui

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of the unavailable screen (session_nav_graph's unavailableFragment): why the host
 * is unavailable, the technical-hold reason that UnavailableNavArgs puts under "reason".
 */
data class UnavailableViewModel(val state: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UnavailableViewModel {
            bundle.classLoader = UnavailableViewModel::class.java.classLoader
            require(bundle.containsKey("reason")) { "Required argument \"reason\" is missing" }
            return UnavailableViewModel(bundle.getString("reason") ?: "")
        }
    }
}
