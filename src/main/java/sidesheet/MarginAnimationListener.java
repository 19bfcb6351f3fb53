/*
 * Animator listener that, on each frame, feeds the animated fraction, targetMargin and 0 to
 * Interpolation.lerp, writes the result as a margin into the shared layout params through
 * applyMargin on behavior.f, and asks the view to lay out again.
 */
package sidesheet;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.sidesheet.SideSheetBehavior;

import animation.Interpolation;

public final class MarginAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final SideSheetBehavior behavior;
    public final ViewGroup.MarginLayoutParams params;
    public final int targetMargin;
    public final View view;
    public MarginAnimationListener(SideSheetBehavior behavior, ViewGroup.MarginLayoutParams params, int targetMargin, View view) {
        this.behavior = behavior;
        this.params = params;
        this.targetMargin = targetMargin;
        this.view = view;
    }
    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        behavior.f.applyMargin(params, Interpolation.lerp(animator.getAnimatedFraction(), targetMargin, 0));
        // Changing MarginLayoutParams fields in place does not trigger layout, so without this
        // call the new margin would not appear.
        view.requestLayout();
    }
}
