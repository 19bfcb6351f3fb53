package com.rallaro.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.common.LoginController;
import app.ui2.BiometricCompatUtils;
import app.log.Logger2;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.ResumableScreen;

/**
 * <P>
 * Class represents Update Phone Number Fragment
 * </P>
 *
 * <P>
 * The UpdatePhoneNumberFragment is designed to give a link to update phone number.
 * </P>
 *
 * <P>
 * The fragment has two layouts one for phone and one for tablet.
 * </P>
 */
public class UpdatePhoneNumberFragment extends Fragment implements ResumableScreen {

	/** instance variable used to hold Activity */
	public Activity activity = null;
	/** Inflated Root View */
	public	View rootView = null;
	/** LayoutInflater used to inflate XML layout */
	public	LayoutInflater inflater = null;
	/** Root View Container */
	public	ViewGroup container = null;
	// The link opens the account's web site, where the phone number is added.
	public final View.OnClickListener clickListener = view -> startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("https://" + getString(R.string.g2P_display_URL))));

	@Override
	public final void onAttach(Activity activitc) {
		// The activity is kept before super so that onStart, onCreateView and returnToLogin can
		// use it and cast it.
		this.activity = activitc;
		super.onAttach(activitc);
	}// onAttach

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		inflateLayout(newConfig);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Logger2.debug("UpdatePhoneNumberFragment:onCreate");
		super.onCreate(savedInstanceState);
		LoginController controller = LoginController.getInstance();
		controller.currentFragment = this;
	}// onCreate

	@Override
	public final View onCreateView(final LayoutInflater inflaterp, final ViewGroup containerp,
			final Bundle savedInstanceState) {

		FragmentManager fm = ((FragmentActivity) activity)
				.getSupportFragmentManager();
		fm.findFragmentByTag("UpdatePhoneNumber");

		this.inflater = inflaterp;
		this.container = containerp;

		// Null means first creation, so the fragment manager attaches the returned rootView.
		inflateLayout(null); // newConfig is null at the beginning

		return this.rootView;

	}// onCreateView

	@Override
	public final void onResume() {
		super.onResume();

		CommonUtils.applyUserLocale();
	}// onResume

	@Override
	public final void refresh() {
		// Nothing to refresh.
	}// refresh

	@Override
	public final boolean isAvailable() {
		// Return to the login screen.
		returnToLogin();

		return true;
	}

	@Override
	public final void onStart() {
		// Keep the soft keyboard hidden
		Window window = activity.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onStart();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		BiometricCompatUtils.setImportantForAccessibility(view, false);
	}

	/**
	 * Returns to the login screen.
	 */
	private void returnToLogin() {
		// Ensure the login controller instance has been reset
		LoginController.resetInstance();

		// Set up the views
		LoginController controller = LoginController.getInstance();
		controller.activity = (LoginActivity) this.activity;
		controller.state = 0;
		controller.setupViews();

		// Remove this fragment
		FragmentManager fm = ((LoginActivity) this.activity).getSupportFragmentManager();
		fm.beginTransaction().remove(this).commit();

		LoginController.getInstance().currentFragment = null;
	}

	public final void inflateLayout(final Configuration newConfig) {
		CommonUtils.applyUserLocale();

		// Remove any existing view
		if (RallaRoApplication.instance.largeScreen) {

			// On tablets the view is swapped into the container by hand only on a configuration
			// change. The view is inflated without attaching.
			if (newConfig != null) {
				this.container.removeAllViews();
			}

			this.rootView = this.inflater.inflate(R.layout.two_factor_auth_infopage_tablet,
					this.container, false);

			if (newConfig != null) {
				this.container.addView(this.rootView);
			}
		} else {
			this.rootView = this.inflater.inflate(R.layout.two_factor_auth_infopage_phone,
					this.container, false);
		}

		// Add Event handler
		this.rootView.findViewById(R.id.gtp_link).setOnClickListener(this.clickListener);

	}


}// UpdatePhoneNumberFragment
