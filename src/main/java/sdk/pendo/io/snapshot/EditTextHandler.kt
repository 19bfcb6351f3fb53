/*
 * Emits an edit text as a view element, an image of its background placed along the bottom of its
 * bounds, and a text element. The text bounds shrink horizontally only when the grandparent is a
 * TextInputLayout holding drawables in the two containers read below.
 */
package sdk.pendo.io.snapshot

import android.view.Gravity
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class EditTextHandler : ElementCollector<EditText> {
    override fun collect(
        nodeId: Int,
        view: EditText,
        parentId: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        var nodeId = nodeId
        var paddingStart = 0
        var paddingEnd = 0
        val viewBounds = LayoutBounds.boundsOf(view)
        // This element gets fresh bounds from boundsOf rather than viewBounds, which is narrowed
        // in place further down.
        result.add(
            ElementFactory.createViewElement(
                nodeId = ++nodeId,
                zIndex = parentId,
                locationOnScreen = LayoutBounds.boundsOf(view),
                view = view
            )
        )

        // The start and end icons of an enclosing TextInputLayout narrow the text bounds.
        if (view.parent?.parent is TextInputLayout) {
            val textInputLayout = view.parent.parent as TextInputLayout
            val startIconContainer = textInputLayout.s

            val startIcon = startIconContainer.f0.drawable
            // The padding is the width of the rendered bitmap, and a missing drawable leaves it at
            // 0.
            paddingStart = if (startIcon != null) {
                BitmapRenderer.toBitmap(startIcon).width
            } else {
                0
            }

            val endIconContainer = textInputLayout.A

            val endIcon = endIconContainer.y0.drawable
            paddingEnd = if (endIcon != null) {
                BitmapRenderer.toBitmap(endIcon).width
            } else {
                0
            }
        }

        val background = view.background
        if (background != null) {
            // The background is placed before the padding is applied, so it is positioned within
            // the full, unnarrowed bounds.
            val bitmap = BitmapRenderer.toBitmap(background.current)
            val targetRect = LayoutBounds.placeBitmap(
                viewBounds,
                bitmap.width,
                bitmap.height,
                Gravity.BOTTOM
            )
            result.add(
                ElementFactory.createImageElement(
                    nodeId = ++nodeId,
                    zIndex = parentId,
                    locationOnScreen = targetRect,
                    bitmap = bitmap,
                    elementName = "EditTextUnderLine"
                )
            )
        }

        // For example, bounds 0..400 with widths of 48 and 56 give text bounds of 48..344.
        if (paddingStart > 0) {
            viewBounds.left += paddingStart
        }

        if (paddingEnd > 0) {
            viewBounds.right -= paddingEnd
        }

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
        return true
    }
}
