/*
 * Maps each padding edge to the LogicalEdge of the same name. The when has no else branch, so a
 * new PaddingEdge constant must be mapped before the code compiles.
 */
package sdk.pendo.io.style

import com.facebook.react.uimanager.style.LogicalEdge

internal fun PaddingEdge.toLogicalEdge(): LogicalEdge =
    when (this) {
        PaddingEdge.ALL -> LogicalEdge.ALL
        PaddingEdge.LEFT -> LogicalEdge.LEFT
        PaddingEdge.TOP -> LogicalEdge.TOP
        PaddingEdge.RIGHT -> LogicalEdge.RIGHT
        PaddingEdge.BOTTOM -> LogicalEdge.BOTTOM
        PaddingEdge.START -> LogicalEdge.START
        PaddingEdge.END -> LogicalEdge.END
    }
