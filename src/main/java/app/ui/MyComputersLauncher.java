/*
 * Passes computer-list events back to MyComputersFragment. Item clicks go to its static
 * onlineHostItemOnClick with the clicked view, and intents are started from the fragment.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.rallaro.views.MyComputersFragment;

import app.computerlist.IntentHandler;
import app.computerlist.ViewClickHandler;

public final class MyComputersLauncher implements IntentHandler, ViewClickHandler {

    public final MyComputersFragment owner;

    public MyComputersLauncher(MyComputersFragment myComputersFragment) {
        this.owner = myComputersFragment;
    }

    @Override
    public void onViewClick(View view) {
        MyComputersFragment.onlineHostItemOnClick(this.owner, view);
    }

    @Override
    public void handleIntent(Intent intent) {
        this.owner.startActivity(intent);
    }
}
