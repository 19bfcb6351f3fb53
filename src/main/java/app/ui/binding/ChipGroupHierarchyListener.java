/*
 * Keeps a ChipGroup's checkable bookkeeping in step with its children, then forwards each add or
 * remove to an optional delegate listener. A Chip added directly to the group is given an id if
 * needed and stored by id in the group's z0 object. A checked chip is passed to a(), and each
 * added chip gets a ResultDispatcher as its internal check listener. On removal that listener is
 * cleared and the chip's id is dropped from both a and b. The delegate is called after this work
 * for every child, Chip or not.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;

import app.account.ResultDispatcher;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.WeakHashMap;

import views.ViewTagStore;

public final class ChipGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Listener set from outside; every add and remove event is passed on to it when it is
     * non-null.
     */
    public ViewGroup.OnHierarchyChangeListener delegate;
    public final ChipGroup chipGroup;

    public ChipGroupHierarchyListener(ChipGroup chipGroup) {
        this.chipGroup = chipGroup;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        ChipGroup group = this.chipGroup;
        // Only direct Chip children are tracked; Chips in nested groups and other views just reach
        // the delegate.
        if (parent == group && (child instanceof Chip)) {
            // -1 is View.NO_ID. The bookkeeping is keyed by id, so a chip without one gets a fresh
            // generated id before it is stored.
            if (child.getId() == -1) {
                WeakHashMap weakHashMap = ViewTagStore.weakViews;
                child.setId(View.generateViewId());
            }
            com.google.android.material.internal.a_2 checkableGroup = group.z0;
            Chip chip = (Chip) child;
            checkableGroup.a.put(chip.getId(), chip);
            if (chip.isChecked()) {
                checkableGroup.a(chip);
            }
            // Code 10 selects which ResultDispatcher behaviour runs when this chip's checked state
            // changes.
            chip.setInternalOnCheckedChangeListener(new ResultDispatcher(checkableGroup, 10));
        }
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.delegate;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        ChipGroup group = this.chipGroup;
        if (parent == group && (child instanceof Chip)) {
            com.google.android.material.internal.a_2 checkableGroup = group.z0;
            Chip chip = (Chip) child;
            checkableGroup.getClass();
            // The internal listener is cleared first, so the removed chip no longer reports check
            // changes to the group before its id entries go.
            chip.setInternalOnCheckedChangeListener(null);
            checkableGroup.a.remove(Integer.valueOf(chip.getId()));
            checkableGroup.b.remove(chip.getId());
        }
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.delegate;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewRemoved(parent, child);
        }
    }
}
