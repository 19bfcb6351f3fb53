/*
 * One listener serves four animation roles picked by kind, and target and extra hold role-specific
 * objects that are cast in each callback. Kind 0 sets an overlay drawable on a CircularRevealView
 * at start and clears it at end. Kind 1, at end, calls the DrawerLayout's c with the
 * NavigationView and resets the scrim color. Kind 2 adds the animator to the Transition's C0 at
 * start, and at end removes it from C0 and from the f_2 target. Kind 3 forwards start, cancel and
 * end to LifecycleCallbacks, and other kinds act only at end on a ViewAnimatorInfo and a View. A
 * kind paired with objects of the wrong types fails with ClassCastException inside the callback.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.collection.f_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.transition.Transition;

import com.google.android.material.navigation.NavigationView;

import app.reveal.CircularRevealView;

import transitions.LifecycleCallbacks;
import transitions.ViewAnimatorInfo;

public final class DrawerAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * Caller must supply a target and extra of the types that the chosen kind casts them to.
     */
    public DrawerAnimatorListener(int kind, Object target, Object extra) {
        super();
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Kind 2 constructor: target gets runningAnimators and extra gets the transition, the reverse
     * of the parameter order.
     */
    public DrawerAnimatorListener(Transition transition, f_2 runningAnimators) {
        super();
        this.kind = 2;
        this.extra = transition;
        this.target = runningAnimators;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 0:
                ((CircularRevealView) this.target).setCircularRevealOverlayDrawable((Drawable) this.extra);
                break;
            case 2:
                ((Transition) this.extra).C0.add(animator);
                break;
            case 3:
                ((LifecycleCallbacks) this.target).onAnimationStarted();
                break;
            default:
                // Kind 1 and kinds outside 0 to 3 take the adapter's empty default here.
                super.onAnimationStart(animator);
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 3:
                ((LifecycleCallbacks) this.target).onAnimationCancelled();
                break;
            default:
                // Only kind 3 reacts to cancellation; kind 2 relies on onAnimationEnd, which
                // Android calls after onAnimationCancel, to remove the animator.
                super.onAnimationCancel(animator);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                ((CircularRevealView) this.target).setCircularRevealOverlayDrawable(null);
                break;
            case 1:
                DrawerLayout drawerLayout = (DrawerLayout) this.target;
                drawerLayout.c((NavigationView) this.extra, false);
                drawerLayout.setScrimColor(-1728053248);
                break;
            case 2:
                ((f_2) this.target).remove(animator);
                ((Transition) this.extra).C0.remove(animator);
                break;
            case 3:
                ((LifecycleCallbacks) this.target).onAnimationEnded();
                break;
            default:
                // Kinds outside 0 to 3 land here and need target to be a ViewAnimatorInfo and
                // extra to be a View.
                ViewAnimatorInfo viewAnimatorInfo = (ViewAnimatorInfo) this.target;
                viewAnimatorInfo.progressHolder.setProgress(1.0f);
                androidx.core.view.c_2.f((View) this.extra, viewAnimatorInfo);
                break;
        }
    }
}
