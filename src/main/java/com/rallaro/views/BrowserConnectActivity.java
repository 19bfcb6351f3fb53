/*
 * Acts as a blank entry activity that starts the login flow only when TaggedDispatcher has no
 * registered activity. Otherwise it finishes at once, leaving the registered activity in control.
 */
package com.rallaro.views;

import android.os.Bundle;
import android.view.View;

import app.common.TaggedDispatcher;

import app.ui2.BiometricCompatUtils;

import androidx.activity.EdgeToEdge;

public class BrowserConnectActivity extends G2PBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
            finish();
            return;
        }
        
        // An empty View serves as the content, so nothing is drawn while login starts.
        View view = new View(this);
        setContentView(view);

        TaggedDispatcher dispatcher = TaggedDispatcher.getInstance();
        G2PBaseActivity current = (G2PBaseActivity)dispatcher.activity;
        if (current == null) {
            // only set the activity if this is a fresh instance
            dispatcher.setActivity(this);
            dispatcher.startLogin();
        } else {
            // otherwise an activity is already registered
            finish();
        }

    }

}
