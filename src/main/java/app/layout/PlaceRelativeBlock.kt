/*
 * Wraps a Placeable in a one-argument lambda that, given a Placeable.PlacementScope, places it at
 * (0, 0) with placeRelative and returns Unit.
 */
package app.layout

import androidx.compose.ui.layout.Placeable
import app.callbacks.ParamDescriptor
import kotlin.jvm.internal.Lambda

class PlaceRelativeBlock(val placeable: Placeable) : Lambda<Any>(1), ParamDescriptor {
    override fun invoke(scope: Any?): Any {
        (scope as Placeable.PlacementScope).placeRelative(placeable, 0, 0)
        return Unit
    }
}
