/*
 * Gesture callbacks for ZoomableImageView. A double tap is handed to the view, and a fling becomes
 * a pan target that the view's handler animates toward. A confirmed single tap is consumed with no
 * effect.
 */
package app.ui;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.rallaro.views.ZoomableImageView;

public final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final ZoomableImageView view;

    public ZoomGestureListener(ZoomableImageView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        int unused = ZoomableImageView.DEFAULT_MODE;
        this.view.handleDoubleTap(e);
        return true;
    }

    // Turns the fling velocity into a target translation and starts the snap animation.
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        ZoomableImageView view = this.view;
        Handler panHandler = view.handler;
        // While an animation is running, the fling is consumed but ignored, so the current targets
        // are not overwritten mid-animation.
        if (view.isAnimate) {
            return true;
        }
        float currentTranslateX = view.translateX;
        float currentScale = view.currentScale;
        // The distance grows with the current zoom: a velocityX of 1500 at scale 2 adds 1500 / 15
        // × 2 = 200 to translateX.
        view.targetTranslateX = currentTranslateX + ((velocityX / 15.0f) * currentScale);
        view.targetTranslateY = view.translateY + ((velocityY / 15.0f) * currentScale);
        // Any queued panAnimator run on the same handler is removed before panSnapAnimator is
        // posted, so the snap is not followed by a stale pan step.
        panHandler.removeCallbacks(view.panAnimator);
        panHandler.post(view.panSnapAnimator);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        int unused = ZoomableImageView.DEFAULT_MODE;
        return true;
    }
}
