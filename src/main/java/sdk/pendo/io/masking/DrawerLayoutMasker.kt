package sdk.pendo.io.masking

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import sdk.pendo.io.html.DrawerScrimInfo
import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.logging.PendoLogger
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.snapshot.ElementCollector

/**
 * [ElementCollector] for [DrawerLayout].
 *
 * Adds a synthetic [HtmlElement] for the drawer scrim overlay.
 *
 * The [PrivacyMode] parameter is part of the [ElementCollector.collect] contract
 * but is unused here.
 */
class DrawerLayoutMasker : ElementCollector<DrawerLayout> {

    /**
     * Returns false on every path. The scrim element takes nodeId itself rather than an offset id.
     */
    override fun collect(
        nodeId: Int,
        view: DrawerLayout,
        parentId: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        val bounds = LayoutBounds.getViewRect(view)
        // The scrim is only added for the start drawer; the result is false either way.
        if (!view.m(GravityCompat.START)) return false

        // Null when reflection fails, no start or left child exists, or the layout has zero width.
        // Nothing is added in those cases.
        val scrimInfo = findDrawerScrimInfo(view) ?: return false

        // If the layoutDirection is RTL - the scrim will be on the left, otherwise - on the right.
        val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Example: bounds 0..1080 and a scrim width of 680 give 400..1080 in LTR and 0..680 in
        // RTL.
        val left = if (isRtl) bounds.left else bounds.right - scrimInfo.width
        val right = if (isRtl) bounds.left + scrimInfo.width else bounds.right

        val startView = Rect(left, bounds.top, right, bounds.bottom)
        result.add(
            HtmlElement(nodeId).apply {
                elementName = "DrawerScrim"
                elementType = HtmlElement.ElementType.GENERAL_ELEMENT
                this.bounds = startView
                backgroundColor = scrimInfo.backgroundColor
                opacity = scrimInfo.opacity
                // Keeps the scrim above every other element.
                zIndex = Int.MAX_VALUE
            }
        )
        return false
    }

    /**
     * Extracts the drawer scrim opacity and color from a [DrawerLayout].
     * Uses reflection on private fields `w0` (scrim opacity) and `f0` (scrim color) defined in
     * [DrawerLayout]. Returns `null` if reflection fails, no start drawer child is found,
     * or the layout has zero width.
     */
    private fun findDrawerScrimInfo(layout: DrawerLayout): DrawerScrimInfo? {
        // getDeclaredField throws when a field name is absent, and getFloat/getInt throw on a type
        // mismatch. Both cases reach the catch and yield null.
        return try {
            val opacityField = DrawerLayout::class.java.getDeclaredField("w0")
            opacityField.isAccessible = true
            val colorField = DrawerLayout::class.java.getDeclaredField("f0")
            colorField.isAccessible = true
            val opacity = opacityField.getFloat(layout)

            val scrimColor = colorField.getInt(layout)
            // Only an exact START or LEFT gravity matches. A combined value such as START|TOP does
            // not.
            val child = layout.children
                .firstOrNull { getGravity(it) == Gravity.START || getGravity(it) == Gravity.LEFT }
                ?: return null
            val drawerWidth = child.width
            // Width is 0 before the first layout pass, so an unmeasured layout yields null.
            val rootWidth = layout.width.takeIf { it != 0 } ?: return null
            // Example: root 1080, drawer 800 and opacity 0.5 give 1080 - 400 = 680. toInt() drops
            // any fraction.
            val exposedWidth = (rootWidth - drawerWidth * opacity).toInt()
            DrawerScrimInfo(width = exposedWidth, opacity = opacity, backgroundColor = scrimColor)
        } catch (e: Exception) {
            PendoLogger.d(TAG, "Couldn't extract drawer scrim info skipping")
            null
        }
    }

    /**
     * Extracts the `gravity` from a [View]'s [DrawerLayout.LayoutParams].
     * Returns [Gravity.NO_GRAVITY] if the layout params are not [DrawerLayout.LayoutParams].
     */
    private fun getGravity(view: View): Int = when (val lp = view.layoutParams) {
        is DrawerLayout.LayoutParams -> lp.gravity
        else -> Gravity.NO_GRAVITY
    }


    companion object {

        private const val TAG = "DrawerLayoutBuilder"
    }
}
