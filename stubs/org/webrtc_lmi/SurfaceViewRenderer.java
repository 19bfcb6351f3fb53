// Stand-in for the relocated WebRTC of the media client SDK (org.webrtc_lmi, not served by a registry):
// a view that shows the frames it is given. It draws the last frame's pixels on the view's canvas
// instead of through GL, reports the first frame and each change of size to its events, and lays
// itself out again when the size changes.
package org.webrtc_lmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SurfaceViewRenderer extends View implements VideoSink {
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private Bitmap lastFrame;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean firstFrameRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        firstFrameRendered = false;
    }

    public void setScalingType(RendererCommon.ScalingType type) {
        scalingType = type;
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setFpsReduction(float fps) {
    }

    public void release() {
        events = null;
        lastFrame = null;
    }

    /** The last frame shown, or null before the first. */
    public Bitmap getLastFrame() {
        return lastFrame;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (frame == null) return;
        int width = frame.getRotatedWidth();
        int height = frame.getRotatedHeight();
        if (width != frameWidth || height != frameHeight || frame.getRotation() != frameRotation) {
            frameWidth = width;
            frameHeight = height;
            frameRotation = frame.getRotation();
            if (events != null) events.onFrameResolutionChanged(width, height, frameRotation);
            post(this::requestLayout);
        }
        lastFrame = Bitmap.createBitmap(frame.getArgb(), frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) events.onFirstFrameRendered();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lastFrame != null) canvas.drawBitmap(lastFrame, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
}
