/*
 * Turns one bottom-navigation item into a flat run of HTML elements appended to the caller's list:
 * a view element for the item, then images for its background, active indicator and icon, then
 * text elements for its labels. Child views are found by resource-id name, trying a Material
 * library id first and then an older id name; the icon and small label also fall back to a search
 * of the item's subtree. Every element takes parentId as its z-index and a node id counted up from
 * the one passed in.
 */
package sdk.pendo.io.snapshot

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

@SuppressLint("RestrictedApi")
internal class BottomNavigationItemHandler : ElementCollector<BottomNavigationItemView> {
    override fun collect(
        nodeId: Int,
        view: BottomNavigationItemView,
        parentId: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        // Each add pre-increments this, so the first element gets nodeId + 1; with nodeId 10 the
        // view is 11 and the background 12. A skipped part consumes no id, so later ids have no
        // gaps.
        var nodeId = nodeId
        val viewBounds = LayoutBounds.boundsOf(view)
        result.add(
            ElementFactory.createViewElement(
                nodeId = ++nodeId,
                zIndex = parentId,
                locationOnScreen = viewBounds,
                view = view
            )
        )

        val background = (view as? View)?.background
        if (background != null) {
            val bitmap = BitmapRenderer.toBitmap(background)
            result.add(
                ElementFactory.createImageElement(
                    nodeId = ++nodeId,
                    zIndex = parentId,
                    locationOnScreen = viewBounds,
                    bitmap = bitmap,
                    elementName = "NavigationBarItemBackground"
                )
            )
        }

        // Ids are resolved by name at runtime, and a name that is not found resolves to 0.
        val iconId = resolveResId(view, "navigation_bar_item_icon_view")
        val smallLabelId = resolveResId(view, "navigation_bar_item_small_label_view")
        val largeLabelId = resolveResId(view, "navigation_bar_item_large_label_view")
        val indicatorId = resolveResId(view, "navigation_bar_item_active_indicator_view")

        // The as? casts drop a view found under the older id when it is not the expected widget
        // type, letting the lookup fall through to the next step.
        val icon = view.findViewById<ImageView>(iconId)
            ?: view.findViewById<View>(resolveResId(view, "icon"))
                ?.let { it as? ImageView }
            ?: findChildView(view) { it is ImageView } as? ImageView
        val smallLabel = view.findViewById<TextView>(smallLabelId)
            ?: view.findViewById<View>(resolveResId(view, "smallLabel"))
                ?.let { it as? TextView }
            ?: findChildView(view) { it is TextView } as? TextView
        // With no distinct large label this holds the same object as smallLabel, and the identity
        // check further down keeps its text from being added twice.
        val largeLabel = view.findViewById<TextView>(largeLabelId)
            ?: view.findViewById<View>(resolveResId(view, "largeLabel"))
                ?.let { it as? TextView }
            ?: smallLabel
        val activeIndicator: View = view.findViewById<View>(indicatorId)
            ?: view.findViewById(resolveResId(view, "activeIndicator"))

        // The indicator image is added only when it is visible, not fully transparent and has a
        // background, and it uses the indicator's own bounds rather than the item's.
        if (activeIndicator.visibility == View.VISIBLE && activeIndicator.alpha > 0f) {
            val indicatorRect = LayoutBounds.boundsOf(activeIndicator)
            val indicatorBackground = activeIndicator.background
            if (indicatorBackground != null) {
                val bitmap = BitmapRenderer.toBitmap(indicatorBackground)
                result.add(
                    ElementFactory.createImageElement(
                        nodeId = ++nodeId,
                        zIndex = parentId,
                        locationOnScreen = indicatorRect,
                        bitmap = bitmap,
                        elementName = "ActiveIndicator"
                    )
                )
            }
        }

        // The icon is rendered from its drawable, not from the view, so an ImageView without a
        // drawable adds nothing.
        if (icon != null &&
            icon.drawable != null &&
            icon.visibility == View.VISIBLE &&
            icon.alpha > 0f
        ) {
            val iconRect = LayoutBounds.boundsOf(icon)
            val bitmap = BitmapRenderer.toBitmap(icon.drawable)
            result.add(
                ElementFactory.createImageElement(
                    nodeId = ++nodeId,
                    zIndex = parentId,
                    locationOnScreen = iconRect,
                    bitmap = bitmap,
                    elementName = "NavigationBarItemIcon"
                )
            )
        }

        // Local helper that shares nodeId and result with the enclosing method, so every text
        // element advances the same counter.
        fun addTextNode(textView: TextView?) {
            if (textView == null || textView.visibility != View.VISIBLE || textView.alpha <= 0f) return
            val text = textView.text
            if (text.isNullOrEmpty()) return
            val rect = LayoutBounds.boundsOf(textView)
            result.add(
                ElementFactory.createTextElement(
                    nodeId = ++nodeId,
                    zIndex = parentId,
                    privacyMode = privacyMode,
                    containerLocationOnScreen = rect,
                    view = textView
                )
            )
        }

        addTextNode(smallLabel)
        // !== compares references, not text, so two distinct labels showing the same string are
        // both added.
        if (largeLabel !== smallLabel) addTextNode(largeLabel)

        return true
    }

    /**
     * Depth-first, pre-order search that tests the starting view itself before its children and
     * returns the first match in child-index order, or null.
     */
    private fun findChildView(view: View, predicate: (View) -> Boolean): View? {
        if (predicate.invoke(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val result = findChildView(child, predicate)
                if (result != null) return result
            }
        }
        return null
    }

    // Looks the id up in the Material library first, then in the app's own package; 0 if neither has it.
    private fun resolveResId(view: View, idName: String): Int {
        val resources = view.context.resources
        // The fully qualified package:id/name form is used here, so the type and package arguments
        // are null.
        val materialId = resources.getIdentifier(
            "com.google.android.material:id/$idName",
            null,
            null
        )
        if (materialId != 0) return materialId

        val appId = resources.getIdentifier(
            idName,
            "id",
            view.context.packageName
        )
        if (appId != 0) return appId
        return 0
    }
}
