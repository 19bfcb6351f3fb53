/*
 * Hosts a remote session's viewer: onCreate registers with TaggedDispatcher, creates the
 * GoToUserInterface and starts the viewer through InSessionController. Whether this is a relaunch
 * comes from savedInstanceState; a relaunch gets a blank view and no options menu and finishes in
 * onStart. onPause and onResume switch the dialog manager's pending flag and show its current
 * dialog again. onDestroy ends the session and releases the interface's listeners, renderer,
 * handler callbacks and pen listener.
 */
package com.rallaro.views;

import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import app.connection.BackPressedHandler;

import app.common.TaggedDispatcher;
import app.log.Logger2;
import app.ui2.BiometricCompatUtils;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.InputHelper;
import com.quamevio.client.GoToUserInterface;
import com.quamevio.viewer.JediScreen;
import com.quamevio.viewer.KeyboardDetectingLayout;
import com.samsung.spen.lib.input.SPenEventLibrary;

import java.util.HashMap;

import androidx.activity.EdgeToEdge;

import dorverex.DialogManager;
import dorverex.LayoutRequestRunnable;
import dorverex.SessionDialog;

public class RallaRoActivity extends G2PBaseActivity {
	public GoToUserInterface userInterface;
    public boolean relaunched;
    public int orientation;
    /**
     * A back callback tied to this activity; it is registered only on a normal, non-relaunch
     * start.
     */
    public final BackPressedHandler backPressCallback = new BackPressedHandler(this, 1);

    @Override
	public final void onConfigurationChanged(Configuration config) {
		InputHelper.resetToDefaultLocale();
		
		// See if it's just an orientation change.
		// If so, just re-layout the UI.
		if (config.orientation != orientation) {
			if(userInterface != null)
			{
				if(!RallaRoApplication.instance.largeScreen)
				{
					userInterface.setGestureScreenPhone(config);
				}
				GoToUserInterface ui = userInterface;
				KeyboardDetectingLayout keyboardLayout = ui.keyboardLayout;
				try {
					// Re-inflate the keyboard extension bar for the current layout
					View oldExtension = ui.keyboardExtensionView;
					if (oldExtension != null) {
						keyboardLayout.removeView(oldExtension);
					}
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					LayoutInflater inflater = (LayoutInflater) ui.getContext().getSystemService("layout_inflater");
					if (RallaRoApplication.instance.largeScreen) {
						ui.keyboardExtensionView = inflater.inflate(R.layout.keyboard_extention_tablet, null);
					} else {
						ui.keyboardExtensionView = inflater.inflate(R.layout.keyboard_extention_phone, null);
					}
					ui.keyboardExtensionView.setLayoutParams(params);
					keyboardLayout.addView(ui.keyboardExtensionView);
					ui.handler.postDelayed(new LayoutRequestRunnable(ui, 0), 100L);
				} catch (Exception e) {
					Logger2.error("GoToUserInterface:handleConfigChanged: Exception" + e.getMessage());
				}
			}
		}
		// Updated after the comparison, so the next change is measured against this one.
		orientation = config.orientation;
		super.onConfigurationChanged(config);
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
	    EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        
        // If the helper reports the always-finish setting, the activity finishes and returns
        // before any session setup is done.
        if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
            finish();

            return;
        }
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        
        TaggedDispatcher.getInstance().setActivity(this);
		userInterface = new GoToUserInterface(this);
		InSessionController sessionController = InSessionController.getInstance();
		sessionController.started = true;
		sessionController.startViewer();
		// A saved state means the system recreated the activity; onStart then finishes it, so a
		// blank view is enough here.
		relaunched = (savedInstanceState != null);
		Logger2.debug("RallaRoActivity:onCreate: Application Relaunch="+relaunched);
		if(relaunched)
		{
			View initialBlankView = new View(this);
			setContentView(initialBlankView);
		}
		else
		{
			setContentView(R.layout.authenticating_no_cancel);
	        takeKeyEvents(true);
			orientation = getResources().getConfiguration().orientation;
            // Registering with this activity as the lifecycle owner removes the callback when the
            // activity is destroyed.
            getOnBackPressedDispatcher().addCallback(this, backPressCallback);
		}
	}

    @Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		if(relaunched)
		{
			// Returning false keeps the options menu from showing on a relaunch.
			return false;
		}
		
		return true;
	}
	
	@Override
	public final void onDestroy() {
        InSessionController.getInstance().endSession();
        
		GoToUserInterface ui = userInterface;
		if(ui != null)
		{
			InSessionController.getInstance().userInterfaces.unregisterListener(ui);
			InSessionController.getInstance().listeners.unregisterListener(ui);
			DialogManager dialogManager = ui.dialogManager;
			// Dismisses any dialog that is showing and cancels notification 1, the same one
			// onResume cancels.
			dialogManager.dismissCurrent();
			((NotificationManager) dialogManager.context.getSystemService("notification")).cancel(1);
			JediScreen screen = ui.controller;
			if (screen != null) {
				screen.renderer.dispose();
				screen.extraListener = null;
				ui.controller = null;
			}
			// Passing null removes every pending callback and message, including any delayed
			// layout request posted on rotation.
			ui.handler.removeCallbacksAndMessages(null);
			if (ui.isSamsung) {
				SPenEventLibrary library = ui.spenLibrary;
				if (library != null) {
					library.unregisterSPenDetachmentListener(ui.getContext());
				}
			}
            // Cleared so onPause and onResume skip their dialog work after teardown.
            userInterface = null;
		}

        super.onDestroy();
	}

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent e) {
        boolean result;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            userInterface.onDynamicMenuItem(R.id.dynamicMenu);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, e);
        }

        return result;
    }

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
        // handleMenuAction reports whether it consumed the item; anything it doesn't handle goes
        // to the default handling.
        if (!this.userInterface.handleMenuAction(item.getItemId())) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
	
	
	@Override
	public final void onPause() {
		if(userInterface != null)
		{
			// Marks dialogs as pending while paused; onResume clears the flag and shows the
			// current dialog again.
			userInterface.dialogManager.pending = true;
		}
        InputHelper.hideKeypad(this);

        super.onPause();
	}
	
	@Override
	public final void onResume() {
		InputHelper.resetToDefaultLocale();
        super.onResume();

		if(userInterface != null)
		{
			DialogManager dialogManager = userInterface.dialogManager;
			dialogManager.pending = false;
			((NotificationManager) dialogManager.context.getSystemService("notification")).cancel(1);
			SessionDialog dialog = dialogManager.currentDialog;
			if (dialog != null) {
				dialog.show();
			}
		}
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		if(relaunched)
		{
			finish();
			Logger2.debug("RallaRoActivity:onStart: Application relaunched, so finishing G2PActivity.");
		}
	}
}
