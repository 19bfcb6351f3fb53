/*
 * Renders the remote screen's video frames and sizes the view to the frame's pixel size, leaving
 * zoom and pan to scale and translation. The constructor takes touch handling from the hosting
 * SessionActivity. Once frameWidth and frameHeight are set, onMeasure computes the fit and fill
 * scales for the touch listener, and setScale clamps every zoom to bounds derived from them.
 * Frames are drawn only while rendering is true, and release does nothing unless it is.
 */
package com.rallaro.polaris.remotecontrol.ui

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import com.rallaro.polaris.attended.SessionActivity
import app.keyboard.RemoteViewTouchListener
import app.logging.LogHelper
import org.webrtc_lmi.SurfaceViewRenderer
import org.webrtc_lmi.VideoFrame
import kotlin.math.max
import kotlin.math.min

class RemoteViewRenderer: SurfaceViewRenderer {
	
	/* Secondary references: */
	
	lateinit var touchListener: RemoteViewTouchListener
	
	/* Data: */
	
	@JvmField val tag = "RemoteViewRenderer"
	
	/**
	 * Both stay DEFAULT_VALUE until set elsewhere; while either is 0, onMeasure defers to
	 * SurfaceViewRenderer.
	 */
	@JvmField var frameWidth = DEFAULT_VALUE
	@JvmField var frameHeight = DEFAULT_VALUE
	/**
	 * Not set to true in this class; while it is false, onFrame drops frames and release skips the
	 * base release.
	 */
	var rendering = false
	var hasFrame = false
	
	/* Construction and initialization: */
	
	constructor(context: Context): this(context, null)
	
	constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
		// Core references:
		var context = context
		// A SessionActivity is itself a ContextWrapper, so it is not unwrapped; touchListener is
		// only assigned when a SessionActivity is found, and onMeasure and setScale need it.
		if (context is ContextWrapper && context !is SessionActivity) context = context.baseContext
		when (context) {
			is SessionActivity -> {
				touchListener = RemoteViewTouchListener(context.remoteKeyAndMotionEventHandler)
				setOnTouchListener(touchListener)
			}
		}
	}
	
	/* Callback overrides: */
	
	override fun onFrame(frame: VideoFrame?) {
		if (rendering) {
			super.onFrame(frame)
			// Until a frame has been shown, update the view after each rendered frame:
			if (!hasFrame) {
				// A layout pass is posted for each frame until a non-null frame has arrived,
				// including once for that first frame.
				handler.post {
					requestLayout()
				}
			}
			hasFrame = hasFrame || frame != null
		}
	}
	
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val measureWidth = View.MeasureSpec.getSize(widthMeasureSpec)
		val measureHeight = View.MeasureSpec.getSize(heightMeasureSpec)
		LogHelper.debug(tag, "onMeasure($measureWidth,$measureHeight)")
		
		// Once the frame size is known, measure the view at the frame's native size; otherwise let the SurfaceViewRenderer measure itself:
		if (frameWidth != DEFAULT_VALUE && frameHeight != DEFAULT_VALUE) {
			LogHelper.debug(tag, "Setting dimensions to the frame size natively (to not to loose details but do not scale up uselessly):${frameWidth}x$frameHeight")
			// The view is measured at the frame size whatever the specs say; the specs only feed
			// the scales below.
			setMeasuredDimension(frameWidth, frameHeight)
			
			// Scale that fits the whole frame into the measured area, and the scale that fills it:
			var scaleHint = measureWidth.toFloat() / frameWidth
			// E.g. a 1080x1920 area and a 1920x1080 frame: scaleHint 1080/1920 = 0.5625 gives a
			// height of 608, which fits, and minScale 1920/1080 ≈ 1.778 gives a width of 3413,
			// which fills.
			if (Math.round(frameHeight * scaleHint) > measureHeight) scaleHint = measureHeight.toFloat() / frameHeight
			var minScale = measureHeight.toFloat() / frameHeight
			if (Math.round(frameWidth * minScale) < measureWidth) minScale = measureWidth.toFloat() / frameWidth
			touchListener.scaleHint = scaleHint
			touchListener.minScale = minScale
			// An active listener is turned off, and the view returns to the fit scale with no
			// offset.
			if (touchListener.active) {
				touchListener.active = false
				setScale(scaleHint)
				translationX = 0f
				translationY = 0f
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
			LogHelper.debug(tag, "Measured dimensions set by the SurfaceViewRenderer itself:${measuredWidth}x$measuredHeight")
		}
	}
	
	/* Presentation: */
	
	fun setScale(scale: Float) {
		// The lower bound is 0.67×scaleHint and the upper bound is the larger of 5×scaleHint and
		// minScale; with 0.5625 and 1.778 these are about 0.377 and 2.8125, so a request of 4
		// becomes 2.8125.
		val adjusted = min(max(5f * touchListener.scaleHint, touchListener.minScale), max(0.67f * touchListener.scaleHint, scale))
		scaleX = adjusted
		scaleY = adjusted
	}
	
	/**
	 * setScale always sets scaleX and scaleY to the same value.
	 */
	val averageScale: Float
		get() = (scaleX + scaleY) / 2f
	
	override fun release() {
		if (rendering) {
			// rendering is cleared first, so any later release call does nothing.
			rendering = false
			super.release()
		}
	}
	
	/* Helpers: */
	
	companion object {
		
		/* Constants: */
		
		const val DEFAULT_VALUE = 0
		
	}
	
}
