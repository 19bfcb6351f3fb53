package sdk.pendo.io.masking

import android.graphics.Rect
import android.view.Gravity
import com.google.android.material.tabs.TabLayout
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory
import sdk.pendo.io.snapshot.ElementCollector

/**
 * Dedicated [ElementCollector] for [TabLayout].
 *
 * Captures the TabLayout container as a view element and adds the
 * selected-tab indicator drawable as an image element at the bottom of
 * the selected tab view.
 *
 * The [PrivacyMode] parameter is part of the [ElementCollector.collect]
 * contract but is unused here.
 */
class TabLayoutMasker : ElementCollector<TabLayout> {

    /**
     * Returns false on every path. Ids are the offsets nodeId+1 to nodeId+3.
     */
    override fun collect(
        nodeId: Int,
        view: TabLayout,
        parentId: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        // Each view element gets its own Rect copy of these bounds.
        val bounds = LayoutBounds.getViewRect(view)

        // Always draw the parent as a view element.
        result.add(
            ElementFactory.createViewElement(nodeId + 1, parentId, Rect(bounds), view)
        )

        // The indicator is placed relative to the selected tab view.
        val selectedTabView = view.h(view.g())?.g
        // With no selected tab view, only the container element is added.
        if (selectedTabView != null) {
            // The marker and the indicator use the selected tab's bounds, not the TabLayout's.
            val selectedBounds = LayoutBounds.getViewRect(selectedTabView)

            // Selected-tab boundary marker (no image content).
            result.add(
                ElementFactory.createViewElement(
                    nodeId + 2, parentId, Rect(selectedBounds), view
                )
            )

            val indicator = view.G0.current
            val bitmap = BitmapRenderer.render(indicator)
            // The bitmap's width and height and Gravity.BOTTOM decide where it sits within the
            // selected tab bounds.
            result.add(
                ElementFactory.createImageElement(
                    nodeId + 3,
                    parentId,
                    LayoutBounds.placeInside(
                        selectedBounds,
                        bitmap.width,
                        bitmap.height,
                        Gravity.BOTTOM
                    ),
                    bitmap,
                    "TabViewIndicator"
                )
            )
        }
        return false
    }
}
