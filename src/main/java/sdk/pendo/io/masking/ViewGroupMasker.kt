package sdk.pendo.io.masking

import android.view.ViewGroup
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory
import sdk.pendo.io.snapshot.ElementCollector

/**
 * [ElementCollector] for [ViewGroup] — renders a ViewElement that acts as a
 * boundary marker. Never captures bitmaps.
 */
class ViewGroupMasker : ElementCollector<ViewGroup> {

    /**
     * Returns false on every path and adds exactly one element, with id nodeId+1.
     */
    override fun collect(
        nodeId: Int,
        view: ViewGroup,
        parentId: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        val bounds = LayoutBounds.getViewRect(view)
        // Only one element uses bounds here, so it is passed without a Rect copy.
        result.add(
            ElementFactory.createViewElement(nodeId + 1, parentId, bounds, view)
        )
        return false
    }
}
