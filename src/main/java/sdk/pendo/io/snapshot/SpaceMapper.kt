/*
 * Maps a Space view to a single view element over its bounds with id startId + 1; no drawable or
 * text is captured and the method returns false.
 */
package sdk.pendo.io.snapshot

import android.graphics.Rect
import android.widget.Space

import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class SpaceMapper : ElementCollector<Space> {

    override fun extract(
        startId: Int,
        view: Space,
        zIndex: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        val viewBounds: Rect = LayoutBounds.boundsOf(view)
        result.add(ElementFactory.createViewElement(startId + 1, zIndex, viewBounds, view))
        return false
    }
}
