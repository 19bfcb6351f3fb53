/*
 * Lets the computer-list code swap content into the computer list's existing fragment.
 * onViewAction empties that fragment's root view and puts the given view in its place.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.rallaro.views.MyComputersFragment;

import app.computerlist.ViewActionListener;

public final class MyComputersContainer implements ViewActionListener {

    public final MyComputersFragment owner;

    public MyComputersContainer(MyComputersFragment myComputersFragment) {
        this.owner = myComputersFragment;
    }

    @Override
    public void onViewAction(View view) {
        ViewGroup viewGroup = (ViewGroup) this.owner.existingFragment.getView();
        // Skipped when the fragment has no view, so nothing is swapped.
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            viewGroup.addView(view);
        }
    }
}
