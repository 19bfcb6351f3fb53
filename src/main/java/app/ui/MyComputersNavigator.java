/*
 * Gives the computer-list code two callbacks into MyComputersFragment. onViewAction replaces every
 * child of the existing fragment's root with the supplied view, and handleIntent starts the intent
 * from the fragment.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.rallaro.views.MyComputersFragment;

import app.computerlist.IntentHandler;
import app.computerlist.ViewActionListener;

public final class MyComputersNavigator implements ViewActionListener, IntentHandler {

    public final MyComputersFragment owner;

    public MyComputersNavigator(MyComputersFragment myComputersFragment) {
        this.owner = myComputersFragment;
    }

    @Override
    public void onViewAction(View view) {
        // The root must be a ViewGroup or the cast throws; a null root leaves the screen
        // unchanged.
        ViewGroup viewGroup = (ViewGroup) this.owner.existingFragment.getView();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            viewGroup.addView(view);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        this.owner.startActivity(intent);
    }
}
