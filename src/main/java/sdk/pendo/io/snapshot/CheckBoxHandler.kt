/*
 * Emits a checkbox as a view element, then an image of its resolved button drawable placed at the
 * start edge, then a text element whose bounds are narrowed so the label does not overlap that
 * image.
 */
package sdk.pendo.io.snapshot

import android.graphics.Rect
import android.view.Gravity
import androidx.appcompat.widget.AppCompatCheckBox
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.DrawableResolver
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class CheckBoxHandler : ElementCollector<AppCompatCheckBox> {

    override fun collect(
        nodeId: Int,
        view: AppCompatCheckBox,
        parentId: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        var textOffset = 0
        var nodeId = nodeId
        val viewBounds = LayoutBounds.boundsOf(view)

        // A copy of viewBounds is passed because viewBounds is narrowed in place before the text
        // element is built.
        result.add(
            ElementFactory.createViewElement(
                nodeId = ++nodeId,
                zIndex = parentId,
                locationOnScreen = Rect(viewBounds),
                view = view
            )
        )
        val resolvedDrawable = DrawableResolver.resolve(view)
        if (resolvedDrawable != null) {

            // current selects the drawable for the present state when the resolved drawable is a
            // state-list drawable.
            val bitmap = BitmapRenderer.toBitmap(resolvedDrawable.current)
            val targetRect = LayoutBounds.placeBitmap(
                viewBounds,
                bitmap.width,
                bitmap.height,
                Gravity.START
            )
            textOffset = bitmap.width + view.compoundDrawablePadding
            result.add(
                ElementFactory.createImageElement(
                    nodeId = ++nodeId,
                    zIndex = parentId,
                    locationOnScreen = targetRect,
                    bitmap = bitmap,
                    elementName = "CheckBox"
                )
            )
        }
        // The offset is taken off both edges: a 48px bitmap with 8px padding gives 56, so left
        // moves right by 56, right moves left by 56 and the width shrinks by 112. Without a
        // drawable the offset stays 0.
        viewBounds.left += textOffset
        viewBounds.right -= textOffset
        result.add(
            ElementFactory.createTextElement(
                nodeId = ++nodeId,
                zIndex = parentId,
                privacyMode = privacyMode,
                containerLocationOnScreen = viewBounds,
                view = view,
                horizontalGravity = Gravity.START
            )
        )
        return false
    }
}
