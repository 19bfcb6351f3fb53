/*
 * Animator listener with two roles, fixed by whichever constructor ran. Kind 0 swaps two views.
 * When entering, start shows secondary and makes target invisible with alpha 0; when leaving, end
 * hides secondary and restores target to full alpha and visible. Kind 1 tracks a
 * BottomSheetAnimation. Start sets the target view's internal visibility, sets animState to 2 and
 * records the running animator; end resets animState to 0, clears the animator and notifies the
 * host's callback when a host was given.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import callbacks.VisibilityCallback;
import motion.BottomSheetAnimation;
import visibility.AnimationHost;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;
    public final Object secondary;
    public final boolean enter;

    /**
     * Kind 0: enter decides whether the work happens at start (entering) or at end (leaving); the
     * other callback leaves both views alone.
     */
    public VisibilityAnimatorListener(boolean enter, View secondary, View target) {
        super();
        this.kind = 0;
        this.enter = enter;
        this.secondary = secondary;
        this.target = target;
    }

    /**
     * Kind 1: secondary may be null, in which case the end callback only resets the animation
     * state.
     */
    public VisibilityAnimatorListener(BottomSheetAnimation target, boolean enter, AnimationHost secondary) {
        super();
        this.kind = 1;
        this.target = target;
        this.enter = enter;
        this.secondary = secondary;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (this.kind) {
            case 0:
                View view = (View) this.target;
                if (this.enter) {
                    ((View) this.secondary).setVisibility(0);
                    view.setAlpha(0f);
                    // INVISIBLE rather than GONE, so target keeps its layout space while hidden.
                    view.setVisibility(4);
                }
                break;
            default:
                BottomSheetAnimation bottomSheetAnimation = (BottomSheetAnimation) this.target;
                bottomSheetAnimation.targetView.setInternalVisibility(0, this.enter);
                // animState is 2 while the animator runs and 0 after it ends; these are the only
                // values this listener writes.
                bottomSheetAnimation.animState = 2;
                bottomSheetAnimation.currentAnimator = animation;
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 0:
                View view = (View) this.target;
                if (!this.enter) {
                    ((View) this.secondary).setVisibility(4);
                    view.setAlpha(1f);
                    view.setVisibility(0);
                }
                break;
            default:
                BottomSheetAnimation bottomSheetAnimation = (BottomSheetAnimation) this.target;
                bottomSheetAnimation.animState = 0;
                bottomSheetAnimation.currentAnimator = null;
                AnimationHost host = (AnimationHost) this.secondary;
                // Null host is allowed, and the state above has already been reset before this
                // check.
                if (host != null) {
                    ((VisibilityCallback) host.callback).onAnimationFinished();
                }
                break;
        }
    }
}
