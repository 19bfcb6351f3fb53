/*
 * Breaks a SwitchCompat into layered elements: a view element, an image from the current state of
 * f() aligned to the end edge, an image from the current state of d() placed inside that first
 * image's bounds, an image from x1 when the view is a MaterialSwitch, and a text element over the
 * whole view. Ids are handed out in that order from startId + 1, one per element actually added.
 */
package sdk.pendo.io.snapshot

import android.graphics.Rect
import android.view.Gravity

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.materialswitch.MaterialSwitch

import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class SwitchCompatMapper : ElementCollector<SwitchCompat> {

    override fun extract(
        startId: Int,
        view: SwitchCompat,
        zIndex: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {

        val viewBounds = LayoutBounds.boundsOf(view)
        var nextId = startId
        result.add(ElementFactory.createViewElement(++nextId, zIndex, Rect(viewBounds), view))

        // Later images are laid out inside this rect; it is the view bounds until an image from
        // f() exists, then it becomes that image's bounds.
        var thumbParent = viewBounds
        view.f()?.current?.let { trackDrawable ->
            val bitmap = BitmapRenderer.toBitmap(trackDrawable)
            val trackBounds = LayoutBounds.layout(
                parent = viewBounds,
                graphicWidth = bitmap.width,
                graphicHeight = bitmap.height,
                horizontalGravity = Gravity.END,
                paddingStart = view.E0
            )
            thumbParent = trackBounds
            result.add(
                ElementFactory.createImageElement(
                    ++nextId,
                    zIndex,
                    trackBounds,
                    bitmap,
                    "SwitchTrack"
                )
            )
        }

        view.d()?.current?.let { thumbDrawable ->
            val bitmap = BitmapRenderer.toBitmap(thumbDrawable)
            // A checked switch puts this image at the end of thumbParent, an unchecked one at the
            // start.
            val thumbBounds = LayoutBounds.layout(
                parent = thumbParent,
                graphicWidth = bitmap.width,
                graphicHeight = bitmap.height,
                horizontalGravity = if (view.isChecked) Gravity.END else Gravity.START
            )
            result.add(
                ElementFactory.createImageElement(
                    ++nextId,
                    zIndex,
                    thumbBounds,
                    bitmap,
                    "SwitchThumb"
                )
            )
        }

        // x1 is read only after the MaterialSwitch type check; its drawable is rendered as is, not
        // through current, and laid out in thumbParent with the default alignment of layout.
        if (view is MaterialSwitch) {
            view.x1?.let { trackDecoration ->
                val bitmap = BitmapRenderer.toBitmap(trackDecoration)
                val decorationBounds = LayoutBounds.layout(
                    parent = thumbParent,
                    graphicWidth = bitmap.width,
                    graphicHeight = bitmap.height,
                )
                result.add(
                    ElementFactory.createImageElement(
                        ++nextId,
                        zIndex,
                        decorationBounds,
                        bitmap,
                        "TrackDecoration"
                    )
                )
            }
        }

        // Text gets the full view bounds, not narrowed by any of the images.
        result.add(
            ElementFactory.createTextElement(++nextId, zIndex, privacyMode, viewBounds,view, Gravity.START)
        )

        return false
    }
}
