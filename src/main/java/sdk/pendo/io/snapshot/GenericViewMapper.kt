/*
 * Fallback for any view type: emits one light-gray placeholder element over the view's bounds,
 * named after the view's class. It uses startId itself as the id, not startId + 1 as the other
 * mappers here do, and always returns false.
 */
package sdk.pendo.io.snapshot

import android.graphics.Color
import android.view.Gravity
import android.view.View

import kotlin.math.min

import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PlatformInfo
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.LayoutBounds

class GenericViewMapper<T : View> : ElementCollector<T> {

    override fun extract(
        startId: Int,
        view: T,
        zIndex: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        val viewBounds = LayoutBounds.boundsOf(view)
        val placeholderElement = HtmlElement(startId)
        placeholderElement.setElementName(view.javaClass.simpleName)
        // In low-memory mode the placeholder becomes centered text showing the class name;
        // otherwise it stays a general element with no text.
        if (PlatformInfo.isLowMemory()) {
            placeholderElement.setElementType(HtmlElement.ElementType.TEXT_ELEMENT)
            placeholderElement.setTextContent(view.javaClass.simpleName)
            // Line count is capped at 40: a view 24 px tall gives 24, one 100 px tall gives 40.
            placeholderElement.setMaxLines(min(40, view.height))
            placeholderElement.setTextAttributes(
                LayoutBounds.gravityBounds(
                    Gravity.CENTER
                )
            )
        } else {
            placeholderElement.setElementType(HtmlElement.ElementType.GENERAL_ELEMENT)
        }
        placeholderElement.setBounds(viewBounds)
        placeholderElement.setBackgroundColor(Color.LTGRAY)
        placeholderElement.setZIndex(zIndex)
        result.add(placeholderElement)
        return false
    }
}
