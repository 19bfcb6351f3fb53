/*
 * Animator listener for a CircularRevealView whose behaviour is chosen by kind. Kind 0 sets the
 * reveal radius to Float.MAX_VALUE when the animation ends. Kind 1 builds the reveal cache at
 * start, and every kind other than 0 destroys the cache at end.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.reveal.CircularRevealView;
import app.reveal.RevealInfo;

public final class CircularRevealAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final CircularRevealView revealView;

    public CircularRevealAnimatorListener(CircularRevealView circularRevealView, int i) {
        super();
        this.kind = i;
        this.revealView = circularRevealView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                RevealInfo revealInfo = this.revealView.getRevealInfo();
                revealInfo.radius = Float.MAX_VALUE;
                this.revealView.setRevealInfo(revealInfo);
                return;
            // Kind 1 lands here, pairing the cache built at start with its teardown; any kind
            // other than 0 or 1 destroys the cache without ever having built one.
            default:
                this.revealView.destroyRevealCache();
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 1:
                this.revealView.buildRevealCache();
                return;
            default:
                // The adapter's start callback is empty, so kinds other than 1 do nothing when the
                // animation starts.
                super.onAnimationStart(animator);
                return;
        }
    }
}
