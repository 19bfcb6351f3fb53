/*
 * Coalesces requests into one post of hideRunnable: scheduleSettle records the latest requested
 * state in lastState and posts the runnable to the view held by behavior.E0 for its next animation
 * frame, doing nothing if that reference is missing or cleared.
 */
package sidesheet;

import android.view.View;

import androidx.lifecycle.k0_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import views.ViewTagStore;

public final class SideSheetHider {
    public boolean scheduled;
    public int lastState;
    public final k0_2 hideRunnable;
    public final SideSheetBehavior behavior;
    public SideSheetHider(SideSheetBehavior behavior) {
        this.behavior = behavior;
        hideRunnable = new k0_2(this, 27);
    }
    public final void scheduleSettle(int state) {
        SideSheetBehavior sideSheet = behavior;
        Reference weakReference = sideSheet.E0;
        if (weakReference == null || weakReference.get() == null) return;
        lastState = state;
        // lastState is updated before this check, so while a post is pending, later calls only
        // overwrite lastState and post nothing more.
        if (scheduled) return;
        View view = (View) sideSheet.E0.get();
        // Reading the field makes sure the view helper class is initialized.
        WeakHashMap weakHashMap = ViewTagStore.viewMap;
        view.postOnAnimation(hideRunnable);
        // Set after posting, so a second call returns early above.
        scheduled = true;
    }
}
