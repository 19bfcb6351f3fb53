package unavailableui

import android.os.Bundle
import androidx.fragment.app.Fragment

/** Hands the unavailable screen's arguments to its ArgsLazy: the fragment's arguments Bundle. */
class UnavailableViewModelInitializer(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle =
        fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
