/*
 * Emits exactly one element for a card, with id nodeId + 1 and z-index parentId. It is an image of
 * the foreground drawable when the B0 flag is true and a foreground exists, and a plain view
 * element otherwise. It returns false on both paths.
 */
package sdk.pendo.io.snapshot

import com.google.android.material.card.MaterialCardView
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class MaterialCardViewHandler : ElementCollector<MaterialCardView> {
    override fun collect(
        nodeId: Int,
        view: MaterialCardView,
        parentId: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        // Both branches share these bounds, so the foreground image is placed at the card's full
        // bounds rather than at the drawable's own size.
        val viewBounds = LayoutBounds.boundsOf(view)
        val html =
            if (view.B0 && view.foreground != null) {
                ElementFactory.createImageElement(
                    nodeId = nodeId + 1,
                    zIndex = parentId,
                    locationOnScreen = viewBounds,
                    bitmap = BitmapRenderer.toBitmap(view.foreground),
                    elementName = "ForegroundImageBitmap"
                )
            } else {
                ElementFactory.createViewElement(
                    nodeId = nodeId + 1,
                    zIndex = parentId,
                    locationOnScreen = viewBounds,
                    view = view
                )
            }
        result += html
        return false
    }
}
