/*
 * Shows a warning while the always-finish-activities option is on, and hands over to LoginActivity
 * once the option is off. onCreate styles the window and the action bar and shows the warning
 * dialog at most once per process. A non-null BiometricCompatUtils.dialogBuilder marks that the
 * dialog has been shown. onStart runs every time the activity becomes visible and checks the
 * option again.
 */
package com.rallaro.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.preference.f_2;

import app.log.Logger2;
import app.ui.CancelActionListener;
import app.ui2.BiometricCompatUtils;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.InputHelper;

public class DontKeepActivity extends G2PBaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.debug("DontKeepActivity:onCreate");
        super.onCreate(savedInstanceState);

        InputHelper.resetToDefaultLocale();

        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.background_style);
        window.requestFeature(Window.FEATURE_ACTION_BAR);
        BitmapDrawable actionBarBg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.act_bar_bg));
        getSupportActionBar().setBackgroundDrawable(actionBarBg);

        // Phones are locked to portrait; large screens keep the default orientation.
        if (!RallaRoApplication.instance.largeScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
            Logger2.debug("DevSettingsHelper:show dialog for finish activities");
            // the dialog is only shown once
            if (BiometricCompatUtils.dialogBuilder == null) {
                synchronized (this) {
                    if (BiometricCompatUtils.dialogBuilder == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setIcon(R.drawable.warning);
                        builder.setTitle(getString(R.string.dontKeepActivities_title));
                        builder.setMessage(getString(R.string.dontKeepActivities_message));
                        builder.setPositiveButton(getString(R.string.ok_Button), new f_2(this, 6));
                        builder.setOnCancelListener(new CancelActionListener(this, 3));
                        builder.show();
                        BiometricCompatUtils.dialogBuilder = builder;
                    }
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Once the option has been turned off and the activity becomes visible again, login starts
        // and this activity finishes. While the option stays on, this screen remains.
        if (!BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
