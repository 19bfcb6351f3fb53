package sdk.pendo.io.style

import android.view.View
import sdk.pendo.io.measure.ReflectionUtils

/**
 * A missing or non-numeric field counts as not hidden. Only an opacity at or below zero hides the
 * view.
 */
internal fun isBackfaceHidden(view: View): Boolean =
    readBackfaceOpacity(view)?.let { it <= 0f } ?: false

// The backface opacity field is read reflectively under either of its known names.
private fun readBackfaceOpacity(view: View): Float? {
    val field = ReflectionUtils.readField(view, "mBackfaceOpacity")
        ?: ReflectionUtils.readField(view, "backfaceOpacity")
    return when (field) {
        is Float -> field
        is Number -> field.toFloat()
        else -> null
    }
}
