/*
 * Base activity for the app's screens. It resets the input locale on create, resume and
 * configuration change, and locks phones to portrait. When the always-finish-activities option is
 * on, it clears the activity stack and starts DontKeepActivity. AuthenticatingActivity and
 * BrowserConnectActivity check the option again after super.onCreate and finish themselves.
 */
package com.rallaro.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui2.BiometricCompatUtils;

import com.rallaro.RallaRoApplication;
import com.rallaro.utils.InputHelper;

import app.common.ActivityHost;

public class G2PBaseActivity extends AppCompatActivity {

    /**
     * Removes the padding between the left edge of the screen and
     * the custom view in the ActionBar.
     */
    public final void clearToolbarInsets() {
            ActionBar actionBar = getSupportActionBar();
            // Acts only when the action bar has a custom view whose parent is a Toolbar; otherwise
            // the call does nothing.
            if (actionBar != null && actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null &&
                    actionBar.getCustomView().getParent() instanceof Toolbar) {

                final Toolbar toolbar = (Toolbar) actionBar.getCustomView().getParent();

                // Zeroing the left position, both content insets, the navigation inset and the
                // padding lets the custom view start at the screen edge.
                toolbar.setLeft(0);
                toolbar.setContentInsetsAbsolute(0, 0);
                toolbar.setContentInsetStartWithNavigation(0);
                toolbar.setPadding(0, 0, 0, 0);
            }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        InputHelper.resetToDefaultLocale();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InputHelper.resetToDefaultLocale();

        if (!RallaRoApplication.instance.largeScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Restart through DontKeepActivity for the always finish activities option
        if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
            ActivityHost.current().clearStack();
            startActivity(new Intent(this, DontKeepActivity.class));
        }

    }
    
    @Override
    public void onResume() {
    	InputHelper.resetToDefaultLocale();
    	super.onResume();
    }
}
