package ui.animation;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import expandable.FabContainer;

/**
 * A {@link android.view.ViewTreeObserver.OnPreDrawListener} which is used to react to the opening
 * of an expandable container when it is to be triggered by an {@link FloatingActionButton}.
 */
public final class ExpandableLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View target;
    public final int currentState;
    public final FabContainer open;

    public ExpandableLayoutPreDrawListener(
            ExpandableBehavior behavior, View target, int currentState, FabContainer callback) {
        this.behavior = behavior;
        this.target = target;
        this.currentState = currentState;
        this.open = callback;
    }

    @Override
    public final boolean onPreDraw() {
        // Removed first so this listener runs for one pre-draw pass only.
        target.getViewTreeObserver().removeOnPreDrawListener(this);

        // Acts only if the behavior's f still equals the state captured at construction; otherwise
        // this pass does nothing.
        if (behavior.f == currentState) {
            // open must be both a View and a FloatingActionButton, or these casts throw.
            behavior.w(
                    (View) open,
                    target,
                    ((FloatingActionButton) open).G0.a,
                    false);
        }
        // Returning false cancels this draw pass.
        return false;
    }
}
