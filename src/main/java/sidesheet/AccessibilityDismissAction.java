/*
 * Accessibility action bound to one SideSheetBehavior and state: performing it ignores the view,
 * passes the stored state to behavior.w and returns true.
 */
package sidesheet;

import android.view.View;

import androidx.core.view.accessibility.t_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class AccessibilityDismissAction implements t_2 {
    public final int state;
    public final SideSheetBehavior behavior;
    public AccessibilityDismissAction(SideSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }
    @Override
    public final boolean k(View view) {
        behavior.w(state);
        return true;
    }
}
