/*
 * Captures a SeekBar as a view element plus two images: the thumb, placed along the track in
 * proportion to progress, and the track, laid out in the view by LayoutBounds.layout. Ids are
 * fixed at startId + 1 through startId + 3, with the thumb added before the track.
 */
package sdk.pendo.io.snapshot

import android.graphics.Rect
import android.widget.SeekBar

import sdk.pendo.io.html.HtmlElement
import sdk.pendo.io.html.PrivacyMode
import sdk.pendo.io.measure.BitmapRenderer
import sdk.pendo.io.measure.LayoutBounds
import sdk.pendo.io.render.ElementFactory

class SeekBarMapper : ElementCollector<SeekBar> {

    override fun extract(
        startId: Int,
        view: SeekBar,
        zIndex: Int,
        privacyMode: PrivacyMode,
        result: MutableList<HtmlElement>
    ): Boolean {
        val viewBounds = LayoutBounds.boundsOf(view)
        val seekBar = Rect(viewBounds)
        result.add(ElementFactory.createViewElement(startId + 1, zIndex, seekBar, view))

        val thumbBitmap = BitmapRenderer.toBitmap(view.thumb.current)
        val trackBitmap = BitmapRenderer.toBitmap(view.progressDrawable.current)
        val imageSeekBarBounds = LayoutBounds.layout(
            parent = viewBounds,
            graphicWidth = trackBitmap.width,
            graphicHeight = trackBitmap.height,
        )

        val thumbBounds = computeThumbBounds(
            view,
            trackBitmap.width,
            imageSeekBarBounds.left,
            viewBounds,
            thumbBitmap.width,
            thumbBitmap.height
        )

        result.add(
            ElementFactory.createImageElement(
                startId + 2,
                zIndex,
                thumbBounds,
                thumbBitmap,
                "SeekbarThumb"
            )
        )
        result.add(
            ElementFactory.createImageElement(
                startId + 3,
                zIndex,
                imageSeekBarBounds,
                trackBitmap,
                "SeekbarTrack"
            )
        )

        return false
    }

    /**
     * Derives the thumb's top and left from the track rect and the bar's progress; x0 and y0 shift
     * the result and default to 0.
     */
    private fun computeThumbBounds(
        bar: SeekBar,
        trackWidth: Int,
        trackLeft: Int,
        trackRect: Rect,
        thumbWidth: Int,
        thumbHeight: Int,
        x0: Int = 0,
        y0: Int = 0
    ): Rect {

        // Example: track rect top 40 and bottom 100 with a thumb 20 high give (100 - 20) / 2 + 40
        // = 80.
        val testViewTop = (trackRect.bottom - thumbHeight) / 2 + trackRect.top

        // Progress as a fraction of max: progress 25 of max 100 gives 0.25.
        val progressReference = bar.progress.toFloat() / bar.max.toFloat()
        val progressAdjustedValue = (trackWidth * progressReference).toInt()
        val trackLeftReference = trackLeft + progressAdjustedValue
        val viewReference = thumbWidth / 2

        // Continuing with track width 200 and track left 16: 200 * 0.25 = 50, plus 16 is 66, minus
        // half of a 20 px thumb gives a left of 56, centering the thumb on the progress point.
        val testViewLeft = trackLeftReference - viewReference
        val thumbRef = Rect()
        thumbRef.top = y0 + testViewTop
        thumbRef.bottom = thumbHeight
        thumbRef.left = x0 + testViewLeft
        thumbRef.right = thumbWidth
        return thumbRef
    }
}
