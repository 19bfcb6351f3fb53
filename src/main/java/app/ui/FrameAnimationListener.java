/*
 * Loops a frame animation on an ImageView. When each step's Animation ends, the listener asks
 * WakeOnLanActivity.animateGlow to play the next index, so every step chains to the following one.
 */
package app.ui;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.rallaro.views.WakeOnLanActivity;

public final class FrameAnimationListener implements Animation.AnimationListener {

    public final WakeOnLanActivity activity;
    public final int[] frames;
    public final int index;
    public final ImageView imageView;

    public FrameAnimationListener(WakeOnLanActivity activity, int[] frames, int index, ImageView imageView) {
        this.activity = activity;
        this.frames = frames;
        this.index = index;
        this.imageView = imageView;
    }

    // Advance to the next frame, or wrap around to the first one.
    @Override
    public void onAnimationEnd(Animation animation) {
        WakeOnLanActivity activity = this.activity;
        int[] arr = this.frames;
        ImageView view = this.imageView;
        // With three frames, index 0 goes to 1 and index 1 goes to 2, while index 2 fails the test
        // and restarts at 0. The loop runs until the animation stops raising end callbacks.
        if (arr.length - 1 > this.index) {
            int defaultState = WakeOnLanActivity.DEFAULT_STATE;
            activity.animateGlow(view, arr, this.index + 1);
        } else {
            int unused = WakeOnLanActivity.DEFAULT_STATE;
            activity.animateGlow(view, arr, 0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
