/*
 * Builds snapshot elements for a ProgressBar by stacking rendered drawables over a view element:
 * an optional background layer, the current state of the progress drawable, and, when
 * indeterminate, the current indeterminate frame. Each image is placed inside the view bounds by
 * LayoutBounds.layout with its default alignment. Ids run upward from startId + 1 and advance only
 * for elements actually added, so the count depends on which drawables exist.
 */
package sdk.pendo.io.snapshot

import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.widget.ProgressBar
import android.widget.RatingBar

import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class ProgressBarMapper : ElementCollector<ProgressBar> {

    override fun extract(
        startId: Int,
        view: ProgressBar,
        zIndex: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {

        val viewBounds = LayoutBounds.boundsOf(view)
        var nextId = startId

        result.add(ElementFactory.createViewElement(++nextId, zIndex, Rect(viewBounds), view))

        // A RatingBar skips this step, so its background layer is never emitted as a separate
        // image.
        if (view !is RatingBar) {
            // The background is found only when the progress drawable is a LayerDrawable holding a
            // layer with id android.R.id.background; any other drawable yields null and adds
            // nothing.
            val ld: LayerDrawable? = view.progressDrawable as? LayerDrawable
            val bg = ld?.findDrawableByLayerId(android.R.id.background)
            if (bg != null) {
                val bgBitmap = BitmapRenderer.toBitmap(bg)
                result.add(
                    ElementFactory.createImageElement(
                        ++nextId, zIndex,
                        LayoutBounds.layout(viewBounds, bgBitmap.width, bgBitmap.height),
                        bgBitmap, "ProgressBarBackground"
                    )
                )
            }
        }

        view.progressDrawable?.let { progressDrawable ->
            val fillBitmap = BitmapRenderer.toBitmap(progressDrawable.current)
            result.add(
                ElementFactory.createImageElement(
                    ++nextId, zIndex,
                    LayoutBounds.layout(viewBounds, fillBitmap.width, fillBitmap.height),
                    fillBitmap, "ProgressBarProgress"
                )
            )
        }

        if (view.isIndeterminate) {
            view.indeterminateDrawable?.current?.let { drawable ->
                val bitmap = BitmapRenderer.toBitmap(drawable)
                result.add(
                    ElementFactory.createImageElement(
                        ++nextId, zIndex,
                        LayoutBounds.layout(viewBounds, bitmap.width, bitmap.height),
                        bitmap, "ProgressBarIndeterminate"
                    )
                )
            }
        }

        return false
    }
}
