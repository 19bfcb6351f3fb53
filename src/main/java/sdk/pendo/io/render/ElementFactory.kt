/*
 * Turns Android views and bitmaps into HtmlElement records, with one builder for general views,
 * bitmaps, text views and a touch-outside overlay. Each builder fills a new HtmlElement for the
 * caller's nodeId and zIndex inside an also block, so the caller chooses node ids and stacking
 * order. Style and text values come from the resolver and extractor objects, and this object only
 * copies them onto fields and derives sizes and bounds from them. The text builder can hand off to
 * the image builder when the text is a font icon, so it may return an image element. The object
 * keeps no state, so its methods can be called in any order.
 */
package sdk.pendo.io.render

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.util.HelperUtils
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.html.TouchDisplayData
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.measure.ViewBitmapRenderer
import sdk.pendo.io.measure.ViewFontResolver
import sdk.pendo.io.measure.ViewTextExtractor
import sdk.pendo.io.html.HtmlElement.ElementType
import sdk.pendo.io.style.ViewBackgroundResolver
import sdk.pendo.io.style.ViewBorderColorResolver
import sdk.pendo.io.style.ViewBorderResolver

internal object ElementFactory {

    fun createViewElement(
        nodeId: Int,
        zIndex: Int,
        locationOnScreen: Rect,
        view: View
    ): HtmlElement {
        return HtmlElement(nodeId).also {
            // The runtime class's simple name is used, so a subclass reports its own name rather
            // than the base widget's.
            it.elementName = view::class.java.simpleName
            it.elementType = ElementType.GENERAL_ELEMENT
            it.bounds = locationOnScreen
            it.fontStyle = ViewFontResolver.resolve(view)
            it.border = ViewBackgroundResolver.resolve(view)
            it.borderRadius = ViewBorderResolver.resolve(view)
            it.borderColor = ViewBorderColorResolver.resolve(view)
            // Elevation is a float in pixels and toInt truncates it, so 4.7 becomes a shadow value
            // of 4.
            it.boxShadow = view.elevation.toInt()
            it.zIndex = zIndex
        }
    }

    fun createImageElement(
        nodeId: Int,
        zIndex: Int,
        locationOnScreen: Rect,
        bitmap: Bitmap,
        elementName: String
    ): HtmlElement {

        return HtmlElement(nodeId).also {
            it.elementName = elementName
            it.elementType = ElementType.IMAGE_ELEMENT
            it.bounds = locationOnScreen
            it.bitmap = bitmap
            it.zIndex = zIndex
        }
    }

    fun createTextElement(
        nodeId: Int,
        zIndex: Int,
        privacyMode: PrivacyMode,
        containerLocationOnScreen: Rect,
        view: TextView,
        /**
         * if not specified, these values will be fetched from the [view] argument
         */
        horizontalGravity: Int? = null,
        verticalGravity: Int? = null
    ): HtmlElement {
        // if it is not specified, it is pulled from the current view
        val viewHorizontalGravity = (horizontalGravity ?: view.gravity) and Gravity.HORIZONTAL_GRAVITY_MASK
        // The masks split one combined gravity into its two axes; for example BOTTOM or LEFT
        // yields BOTTOM here and LEFT above. An explicit argument wins even when it is 0, because
        // only null falls back to the view's gravity.
        val viewVerticalGravity = (verticalGravity ?: view.gravity) and Gravity.VERTICAL_GRAVITY_MASK
        return HtmlElement(nodeId).also {

            // Add padding to the text element
            val viewPaddingStart = view.paddingStart
            val viewPaddingEnd = view.paddingEnd
            it.paddingLeft = viewPaddingStart
            it.paddingRight = viewPaddingEnd

            // orEmpty turns missing text into an empty string, so textContent is never null.
            val viewTextContent = ViewTextExtractor.extractText(view, privacyMode).orEmpty()

            // font icons are rendered as an image instead of text
            if (ViewTextExtractor.isTextFontIcon(viewTextContent)) {
                val fontIconBitmap: Bitmap = ViewBitmapRenderer.draw(view)
                // This return leaves the whole function from inside the inline also block, so the
                // element with padding already set is dropped, and the icon takes the container
                // rectangle as its bounds.
                return createImageElement(nodeId, zIndex, containerLocationOnScreen, fontIconBitmap, "FontIcon")
            }

            it.textContent = viewTextContent
            // The limit is converted once, and the same Int is stored on the element and used
            // again in the bounds arithmetic below.
            val maxLines = ViewTextExtractor.getTextMaxLines(view).toInt()
            it.maxLines = maxLines
            // System resources give the whole display's metrics, not those of the view's own
            // context.
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels
            // Font size is a percentage of the full display height from system metrics, for
            // example a text size of 2 px on a 2000 px screen gives 0.1.
            it.fontSize = view.textSize / screenHeight * 100f
            it.fontFamily = ViewTextExtractor.getTextFontFamily(view)
            it.fontWeight = ViewTextExtractor.getTextFontWeight(view)
            it.fontStyle = ViewTextExtractor.getTextStyle(view)
            it.textColor = ViewTextExtractor.getTextColor(view)
            it.elementType = ElementType.TEXT_ELEMENT
            // Letter spacing is stored in ems, so multiplying by the text size in pixels gives
            // pixels, for example 0.05 times 40 px gives 2 px.
            it.letterSpacing = view.letterSpacing * view.textSize
            // Kept in a local so the same direction feeds both the textDirection field and the
            // alignment calculation.
            val textDirection =  ViewTextExtractor.getTextDirection(view)
            it.textDirection = textDirection
            it.unicodeBidi = ViewTextExtractor.getUnicodeBidi(view)

            it.textAlign = LayoutBounds.getLayoutTextAlign(
                gravity = viewHorizontalGravity,
                rawTextAlignment = view.textAlignment,
                layoutDirection = view.layoutDirection,
                textDirection = textDirection
            )
            it.lineHeight = view.lineHeight
            // This is the laid-out line count, which can be lower than the configured maxLines
            // limit.
            it.lineClamp = view.layout.lineCount
            val bottomBound = containerLocationOnScreen.bottom
            it.bounds = run {
                // After masking, only TOP and BOTTOM get their own branch, and center, fill or no
                // vertical gravity all take the else branch.
                val x = when (viewVerticalGravity) {
                    // if align top, then the top of the bounding box is where the container is.
                    Gravity.TOP -> {
                        containerLocationOnScreen.top + view.paddingTop
                    }
                    // if align bottom, then the text block top is based on the container bottom
                    // separated by the lines approximate height
                    Gravity.BOTTOM -> {
                        containerLocationOnScreen.top + bottomBound - maxLines - view.paddingBottom
                    }
                    // default behaviour:
                    // if aligned middle, for vertical gravity OR no specified gravity,
                    // text is aligned within the center
                    else -> HelperUtils.divideOffset(
                        containerLocation = containerLocationOnScreen.top,
                        containerDimension = bottomBound,
                        parts = 2,
                        offset = maxLines
                    )
                }
                Rect().apply {
                    top = x
                    bottom = maxLines
                    left = containerLocationOnScreen.left
                    right = containerLocationOnScreen.right - viewPaddingStart - viewPaddingEnd
                }
            }
            it.zIndex = zIndex
        }
    }

    fun createTouchOutsideElement(
        displayData: TouchDisplayData,
        nodeId: Int,
        zIndex: Int
    ): HtmlElement {
        // The rectangle starts at the screen origin and reaches the display data's far edges, so
        // left 100 and width 300 give a right edge of 400.
        val bounds = Rect(
            0,
            0,
            displayData.left() + displayData.width(),
            displayData.top() + displayData.height()
        )

        return HtmlElement(nodeId).also {
            it.elementName = "touch_outside"
            it.elementType = ElementType.GENERAL_ELEMENT
            it.bounds = bounds
            // Black at 0.5 opacity makes the overlay half-transparent black.
            it.backgroundColor = Color.BLACK
            it.opacity = 0.5f
            it.zIndex = zIndex
        }
    }
}
