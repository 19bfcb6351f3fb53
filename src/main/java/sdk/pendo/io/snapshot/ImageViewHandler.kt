/*
 * Emits an image view as a view element followed by a bitmap of the view. An image button gets a
 * second view element with the same bounds, and its bitmap is centered inside them. Node ids are
 * fixed offsets from nodeId rather than a running counter.
 */
package sdk.pendo.io.snapshot

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ImageView
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class ImageViewHandler : ElementCollector<ImageView> {
    override fun collect(
        nodeId: Int,
        view: ImageView,
        parentId: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        val viewBounds = LayoutBounds.boundsOf(view)
        result += ElementFactory.createViewElement(
            nodeId = nodeId + 1,
            zIndex = parentId,
            locationOnScreen = viewBounds,
            view = view
        )
        var targetRect: Rect
        val bitmap: Bitmap
        var newNodeId: Int

        if (view is ImageButton) {
            targetRect = LayoutBounds.boundsOf(view)

            result += ElementFactory.createViewElement(
                nodeId = nodeId + 2,
                zIndex = parentId,
                locationOnScreen = Rect(targetRect),
                view = view
            )

            // If the view cannot be rendered, the method returns early, and the view elements
            // already added stay in result.
            bitmap = BitmapRenderer.toBitmap(view) ?: return false
            targetRect = LayoutBounds.placeBitmap(
                targetRect,
                bitmap.width,
                bitmap.height,
                Gravity.CENTER
            )
            // Ids run from nodeId + 1 to + 3 for a button and from + 1 to + 2 otherwise; nodeId 5
            // gives 6, 7, 8 or 6, 7.
            newNodeId = nodeId + 3
        } else {
            targetRect = LayoutBounds.boundsOf(view)
            bitmap = BitmapRenderer.toBitmap(view) ?: return false
            newNodeId = nodeId + 2
        }

        result += ElementFactory.createImageElement(
            nodeId = newNodeId,
            zIndex = parentId,
            locationOnScreen = targetRect,
            bitmap = bitmap,
            elementName = "ImageBitmap"
        )

        return false
    }
}
