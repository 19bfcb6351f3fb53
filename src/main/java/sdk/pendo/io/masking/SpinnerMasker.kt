package sdk.pendo.io.masking

import android.graphics.Rect
import android.widget.Spinner
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory
import sdk.pendo.io.snapshot.ElementCollector

/**
 * [ElementCollector] for [Spinner] — renders a ViewElement for the spinner and,
 * when it has a background, a second ViewElement and an ImageElement snapshot of the background.
 */
class SpinnerMasker : ElementCollector<Spinner> {

    /**
     * Returns false on every path. Ids nodeId+1 to nodeId+3 keep the elements from this call
     * distinct.
     */
    override fun collect(
        nodeId: Int,
        view: Spinner,
        parentId: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        // Each element gets its own Rect copy of these bounds.
        val bounds = LayoutBounds.getViewRect(view)

        // The background drawable is captured as an image placed within the spinner's bounds.
        result.add(
            ElementFactory.createViewElement(
                nodeId + 1, parentId, Rect(bounds), view
            )
        )
        // With a null background, only the first view element is added.
        view.background?.let { bg ->
            val bitmap = BitmapRenderer.render(bg)
            result.add(
                ElementFactory.createViewElement(
                    nodeId + 2, parentId, Rect(bounds), view
                )
            )
            result.add(
                ElementFactory.createImageElement(
                    nodeId + 3,
                    parentId,
                    LayoutBounds.placeInside(bounds, bitmap.width, bitmap.height),
                    bitmap,
                    "SpinnerBackground"
                )
            )
        }
        return false
    }
}
