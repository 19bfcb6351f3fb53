/*
 * Maps a RadioButton the same way the checkbox mapping does: a view element, an image of the
 * drawable from DrawableResolver.getButtonDrawable placed at the start edge when there is one, and
 * a text element whose bounds begin after that image. Ids start at startId + 1 and the method
 * returns false.
 */
package sdk.pendo.io.snapshot

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.RadioButton

import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.DrawableResolver
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class RadioButtonMapper : ElementCollector<RadioButton> {

    override fun extract(
        startId: Int,
        view: RadioButton,
        zIndex: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {

        val viewBounds = LayoutBounds.boundsOf(view)
        var bitmapOffset = 0
        var nextId = startId

        // Copied so the later shift of viewBounds for the text does not reach the view element's
        // rect.
        result.add(ElementFactory.createViewElement(++nextId, zIndex, Rect(viewBounds), view))

        DrawableResolver.getButtonDrawable(view)?.let { buttonDrawable: Drawable ->
            val checkedBitmap = BitmapRenderer.toBitmap(buttonDrawable)
            val imageBounds = LayoutBounds.layout(
                parent = viewBounds,
                graphicWidth = checkedBitmap.width,
                graphicHeight = checkedBitmap.height,
                horizontalGravity = Gravity.START
            )
            // Offset is image width plus compoundDrawablePadding; with no drawable it stays 0 and
            // the text keeps the full view bounds.
            bitmapOffset = checkedBitmap.width + view.compoundDrawablePadding
            result.add(
                ElementFactory.createImageElement(
                    ++nextId,
                    zIndex,
                    imageBounds,
                    checkedBitmap,
                    "RadioButtonImage"
                )
            )
        }

        viewBounds.left += bitmapOffset
        viewBounds.right -= bitmapOffset
        result.add(ElementFactory.createTextElement(++nextId, zIndex, privacyMode,viewBounds, view, Gravity.START))

        return false
    }
}
