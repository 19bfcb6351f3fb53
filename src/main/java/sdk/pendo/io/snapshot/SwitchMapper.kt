/*
 * Same layering as the SwitchCompat mapping, for the platform Switch: a view element, the track
 * image at the end edge with switchPadding as its start padding, the thumb image, then a text
 * element over the full view. Ids count up from startId + 1 in that order, one per element added,
 * and the method returns false.
 */
package sdk.pendo.io.snapshot

import android.graphics.Rect
import android.view.Gravity
import android.widget.Switch

import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class SwitchMapper : ElementCollector<Switch> {

    override fun extract(
        startId: Int,
        view: Switch,
        zIndex: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {

        val viewBounds = LayoutBounds.boundsOf(view)
        var nextId = startId
        result.add(ElementFactory.createViewElement(++nextId, zIndex, Rect(viewBounds), view))

        // Refers to viewBounds until a track image is made; after that the thumb is laid out
        // inside the track rect instead.
        var thumbParent = viewBounds
        view.trackDrawable?.current?.let { trackDrawable ->
            val bitmap = BitmapRenderer.toBitmap(trackDrawable)
            val trackBounds = LayoutBounds.layout(
                parent = viewBounds,
                graphicWidth = bitmap.width,
                graphicHeight = bitmap.height,
                horizontalGravity = Gravity.END,
                paddingStart = view.switchPadding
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

        // Checked state picks the thumb's horizontal gravity, so it sits at the end of its parent
        // rect when checked and at the start otherwise.
        view.thumbDrawable?.current?.let { thumbDrawable ->
            val bitmap = BitmapRenderer.toBitmap(thumbDrawable)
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

        result.add(
            ElementFactory.createTextElement(++nextId, zIndex, privacyMode, viewBounds, view, Gravity.START)
        )

        return false
    }
}
