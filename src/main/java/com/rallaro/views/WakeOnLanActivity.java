package com.rallaro.views;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.broker.BrokerErrorCode;
import app.common.PaintState;
import app.common.ServiceLocator;
import app.common.TaggedDispatcher;
import app.computerlist.ListenerRegistry;
import app.ui.FrameAnimationListener;
import app.ui2.BiometricCompatUtils;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.controllers.WakeOnLanHandler;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.ViewMarker;
import com.rallaro.utils.WakeOnLanTask;

import java.text.MessageFormat;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;

import config.AppConfig;

public class WakeOnLanActivity extends G2PBaseActivity implements ViewMarker {

	public static final int DEFAULT_STATE = 0;

	// Keeps the value of the hostname
	public String hostName = null;

	// Back leaves the wait: the locator is reset and the computer list shown again.
	public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			ServiceLocator.getInstance().reset();
			TaggedDispatcher.getInstance().startNavigation();
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		EdgeToEdge.enable(this);

		super.onCreate(savedInstanceState);

		// When the developer option that always finishes activities is on, this activity finishes
		// at once and skips the rest of setup, including registration and the wake task.
		if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
			this.finish();
			return;
		}

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));// Set drawable to customize the Actionbar look and feel.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.wake_on_lan);

		BiometricCompatUtils.setImportantForAccessibility(findViewById(android.R.id.content), false);

		BiometricCompatUtils.setLightSystemBars(getWindow());

		// read host name from config
		AppConfig config = AppConfig.getInstance();
		hostName = (String) config.hostName;

		// Now populate the text for the host name
		TextView hostNameTV = (TextView) findViewById(R.id.wakingHostName);
		hostNameTV.setText(hostName);

		// Register this activity
		TaggedDispatcher.getInstance().setActivity(this);

		// locate the controller and register the listener
		((ListenerRegistry) ServiceLocator.getInstance().eventSource).registerListener(this);

		// start the wake on LAN task
		ServiceLocator serviceLocator = ServiceLocator.getInstance();
		// The task is stored in the ServiceLocator before it starts, so it is reachable as soon as
		// it runs.
		AsyncTask task = new WakeOnLanTask(new WakeOnLanHandler(serviceLocator));
		serviceLocator.currentTask = task;
		task.execute(new Void[0]);

		// Add back callback when dispatcher is created
		this.getOnBackPressedDispatcher().addCallback(this, backCallback);
	}

	@Override
	public final void onStart() {

		ImageView animatedImageView = (ImageView) findViewById(R.id.wakeIcon);
		int frames[] = null;

		if (RallaRoApplication.instance.largeScreen) {

			frames = new int[2];
			frames[0] = R.drawable.wake_on_lan_tablet_glow_1;
			frames[1] = R.drawable.wake_on_lan_tablet_glow_2;

		} else {

			frames = new int[2];
			frames[0] = R.drawable.wake_on_lan_phone_glow_1;
			frames[1] = R.drawable.wake_on_lan_phone_glow_2;

		}

		// Frames differ only by screen size. The animation always begins at frame 0.
		animateGlow(animatedImageView, frames, /* current frame index */0);

		// Call now the standard onStart method.
		super.onStart();
	}// onStart

	public final void animateGlow(ImageView animatedImage, int frames[], int frameIndex) {
		// set the current image resource to be displayed
		animatedImage.setImageResource(frames[frameIndex]);

		// fade in the image
		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		// Timing: fade in over 0 to 500 ms, hold, then fade out from 1000 to 1500 ms.
		// AnimationSet(false) lets each fade keep its own interpolator.
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(500);

		// fade out the image after it's displayed for 1 second
		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setStartOffset(1000);// in milliseconds
		fadeOutAnimation.setDuration(500);

		// create the animation set, add the fade animations to it, and run it
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeInAnimation);
		animation.addAnimation(fadeOutAnimation);
		animation.setRepeatCount(1);
		animatedImage.setAnimation(animation);

		// The listener receives the frame array and the current index along with the image view.
		animation.setAnimationListener(new FrameAnimationListener(this, frames,
				frameIndex, animatedImage));
	}

	public final void showWakeError(final int errorCode) {
		// This may be called off the UI thread, so the dialog is built and shown through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String title = null, message = null;
				String buttonText2 = getString(R.string.close_Button);

				switch (errorCode) {

					// For 1002 the message comes from the ServiceLocator's last error, which is
					// cast to BrokerErrorCode.
					case 1002:
						title = getString(R.string.g2P_Error);
						message = CommonUtils.getErrorMessage((BrokerErrorCode)ServiceLocator.getInstance().lastError);

						break;

					case 1003:
						title = getString(R.string.g2P_Error);
						message = getString(R.string.generic_error);
						buttonText2 = getString(R.string.close_Button);
						break;

					case 1006:
						title = getString(R.string.network_title);
						message = getString(R.string.network_error);
						buttonText2 = getString(R.string.ok_Button);

						break;

					// For code 1 the message names the host that could not be woken.
					case 1:
						title = getString(R.string.wakeonlan_error_title);
						message = MessageFormat.format(getString(R.string.wakeonlan_error_text),
								hostName);
						break;
					// Code 1009, like any unlisted code, leaves the title and message null. It
					// also resets PaintState.
					case 1009:
						PaintState.getInstance().resetState(false);
						break;
				}


				AlertDialog.Builder builder = new AlertDialog.Builder(WakeOnLanActivity.this);
				builder.setIcon(R.drawable.warning);
				builder.setTitle(title);
				builder.setMessage(message);
				// Closing or cancelling the dialog resets the locator and shows the list again.
				builder.setNeutralButton(buttonText2, (dialog, which) -> {
					ServiceLocator.getInstance().reset();
					TaggedDispatcher.getInstance().startNavigation();
				});
				builder.setOnCancelListener(dialog -> {
					ServiceLocator.getInstance().reset();
					TaggedDispatcher.getInstance().startNavigation();
				});
				AlertDialog errDialog = builder.create();
				errDialog.show();
				// Handle the link into support if present in the message.
				TextView tv = (TextView) errDialog.findViewById(android.R.id.message);
				CommonUtils.linkify(getString(R.string.support_URL),
						getString(R.string.global_Customer_Support), tv);

			}
		});

	}// showWakeError

	@Override
	public final void onDestroy() {
		ServiceLocator.getInstance().release();
		((ListenerRegistry) ServiceLocator.getInstance().eventSource).unregisterListener(this);

		super.onDestroy();
	}// onDestroy

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {

		// Action bar home, enabled in onCreate, is handled here. Other items go to the superclass.
		switch (item.getItemId()) {

			case android.R.id.home:
				this.getOnBackPressedDispatcher().onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
