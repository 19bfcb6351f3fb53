package com.rallaro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.text.Editable;
import android.text.TextWatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.common.LoginController;
import app.computerlist.VerifyCodeTask;
import app.broker.BrokerErrorCode;
import app.log.Logger2;
import app.ui.LogoutDialogListener;
import app.ui.OtpCancelListener;
import app.ui2.BiometricCompatUtils;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.AnalyticsHelper;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.ResumableScreen;

import java.text.MessageFormat;
import java.util.Timer;

import text.StringUtils;

/**
 * <P>
 * Class represents Two Factor Authentication Fragment
 * </P>
 *
 * <P>
 * The TwoFactorAuthenticationFragment is designed to authenticate 2nd factor.
 * It prompts the user to enter the 2nd factor.
 * </P>
 *
 * <P>
 * The fragment has two layouts one for phone and one for tablet.
 * </P>
 */
public class TwoFactorAuthenticationFragment extends Fragment implements ResumableScreen {

	/** wheather or not to hide the resend option.*/
	public boolean resendDisabled = false;
	/** Holds meaning for User Interaction */
	public int mode = 0;
	/** instance variable used to hold Activity */
	public Activity activity = null;
	/** Inflated Root View */
	public	View rootView = null;
	/** Progress bar */
	public ProgressBar progressBar = null;
	/** Text box to know how to get Two-Factor password again */
	public TextView resendText = null;
	/** Trust This Computer CheckBox */
	public CheckBox checkBox = null;
	/** LayoutInflater used to inflate XML layout */
	public	LayoutInflater inflater = null;
	/** Root View Container */
	public	ViewGroup container = null;
	/** String text OTP text - restore user entered 2nd factor */
	public String otpText = "";
	/** boolean flag Checkbox checked flag - restore trust computer check */
	public boolean checkBoxChecked = true;
	/** Masked Phone Number from Bundle */
	public String maskedPhoneNumber = null;
	/** Get SMS status from Bundle */
	public String smsStatus = null;

	/** For Resend lay **/
	public Timer resendTimer = null;
	public int elapsedTimeOut = 0;
	public int pendingEventCode = -1;
	/** Whether the progress bar is hidden */
	public boolean progressHidden =true;

	/** Flag to show the failure dialog only once */
	public boolean failureShown = false;
	// Keeps the typed code, so that a new layout (rotation) shows it again.
	public final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			otpText = s.toString();
		}
	};

	public final View.OnClickListener clickListener = this::onClick;

	/**
	 * Verify sends the code (and the trust-this-computer choice) with the credentials; the resend
	 * link asks for a new code (a text message where the code came from the authenticator app);
	 * the checkbox is remembered.
	 */
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tvVerifyORAuthenticate) {
			if (otpText.trim().isEmpty()) return;
			setProgressVisible(false);
			new VerifyCodeTask(this, otpText.trim(), this.checkBox.getVisibility() == View.VISIBLE && this.checkBoxChecked).execute();
		} else if (id == R.id.tvResendORTextSMS) {
			int eventCode = CommonUtils.getEventCode(this.smsStatus);
			this.pendingEventCode = eventCode == 3999 ? 4000 : eventCode;
			AlertDialog dialog = createDialog("", this.resendText.getText().toString(),
					this.activity.getString(R.string.ok_Button), new TwoFactorDialogClickListener(this), null);
			dialog.show();
		} else if (id == R.id.checkBox) {
			this.checkBoxChecked = this.checkBox.isChecked();
		}
	}

	/**
	 * The activity is stored before anything else runs, because onCreateView, inflateLayout and
	 * the dialogs all read it and cast it to FragmentActivity or LoginActivity.
	 */
	@Override
	public final void onAttach(Activity activitc) {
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
		Logger2.debug("TwoFactorAuthenticationFragment:onCreate");
		super.onCreate(savedInstanceState);
		LoginController controller = LoginController.getInstance();
		controller.currentFragment = this;

		// Without arguments the phone number and smsStatus stay null, and onCreateView then shows
		// the general error because the event code matches none of the accepted ones.
		final Bundle bundle = this.getArguments();
		if (bundle != null) {

			String fullPhoneNumber = bundle.getString("PHONE_NO_KEY");
			// Mask all but the last two digits of the phone number
			String lastTwoDigits = "**";
			// Every character but the last two becomes a star, so "5551234567" becomes
			// "********67". A null number, or one of two characters or fewer, is shown as "**".
			if (fullPhoneNumber != null && fullPhoneNumber.length() > 2) {
				lastTwoDigits = fullPhoneNumber.substring(fullPhoneNumber.length() - 2);
				int numberOfStars = (fullPhoneNumber.substring(0, fullPhoneNumber.length() - 2)).length();
				String stars = "";
				for (int x = 0; x < numberOfStars; x++) {
					stars = stars.concat("*");
				}
				lastTwoDigits = StringUtils.concatenate(stars, lastTwoDigits);
			}

			maskedPhoneNumber = lastTwoDigits;
			bundle.getString("DEVICE_NAME_KEY");
			smsStatus = bundle.getString("SMS_STATUS_KEY");
			// Event code 3999 is logged under the TOTP analytics name. Every other code is logged
			// as 2FA, which matches the wording chosen in inflateLayout.
			if( CommonUtils.getEventCode(smsStatus) == 3999)
				{
					AnalyticsHelper.getInstance().logEvent(
						getString(R.string.g2p_fir_en_authentication),
						getString(R.string.g2p_fir_pn_totp));
				}
				else{
					AnalyticsHelper.getInstance().logEvent(
						getString(R.string.g2p_fir_en_authentication),
						getString(R.string.g2p_fir_pn_2fa));
				}
		}
	

	}// onCreate

	@Override
	public final View onCreateView(final LayoutInflater inflaterP, final ViewGroup containerP,
			final Bundle savedInstanceState) {
		this.inflater = inflaterP;
		this.container = containerP;

		FragmentManager fm = ((FragmentActivity) activity)
				.getSupportFragmentManager();
		fm.findFragmentByTag("TwoFactorAuth");

		// Null means first creation, so the fragment manager attaches the returned rootView
		// itself.
		inflateLayout(null); // newConfig is null at the beginning
		int eventCode = CommonUtils.getEventCode(this.smsStatus);

		// Only event codes 3999, 4005 and 4000 proceed quietly. Any other code, including a
		// missing status, opens the general error dialog over the screen.
		if (eventCode != 3999 && eventCode != 4005 && eventCode != 4000){
			this.showGeneralError();
		}


		return rootView;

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

	/**
	 * Always returns to the login screen as a side effect and always reports true.
	 */
	@Override
	public final boolean isAvailable() {

		// Return to the login screen.
		returnToLogin();

		return true;
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Triggers update to Button Resend Visibility based on flag
		updateResendVisibility();

	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		BiometricCompatUtils.setImportantForAccessibility(view, false);
	}
	/**
	 * Returns the UI flow to the login screen
	 */
	public final void returnToLogin() {
		// The singleton is reset first so that getInstance below yields a fresh controller in
		// state 0 rather than the one still pointing at this fragment.
		LoginController.resetInstance();

		//Set up the views
		LoginController controller = LoginController.getInstance();
		controller.activity = (LoginActivity) activity;
		controller.state = 0;
		controller.setupViews();

		// Remove this fragment
		FragmentManager fm = ((LoginActivity) activity).getSupportFragmentManager();
		fm.beginTransaction().remove(this).commit();

		LoginController.getInstance().currentFragment = null;
	}

	public final void inflateLayout(final Configuration newConfig) {
		CommonUtils.applyUserLocale();

		// Remove any existing view
		if (RallaRoApplication.instance.largeScreen) {

			// The tablet view is removed and added by hand only on a configuration change. It is
			// inflated without attaching, so the first time the caller attaches it.
			if (newConfig != null) {
				this.container.removeAllViews();
			}

			this.rootView = this.inflater.inflate(R.layout.twofactor_authview_tablet,
					this.container, false);

			if (newConfig != null) {
				this.container.addView(this.rootView);
			}
		} else {
			if (newConfig != null) {
				this.container.removeAllViews();
			}

			this.rootView = this.inflater.inflate(R.layout.twofactor_authview_phone,
					this.container, false);

			if (newConfig != null) {
				this.container.addView(this.rootView);
			}
		}

		this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);
		TextView tvPasscodeOROTPMag = (TextView) this.rootView
				.findViewById(R.id.tvPasscodeOROTPMag);
		EditText edOTPEdit = (EditText) this.rootView.findViewById(R.id.edOTPEdit);
		TextView tvVerifyORAuthenticate = (TextView) this.rootView.findViewById(R.id.tvVerifyORAuthenticate);
		this.resendText = (TextView) this.rootView.findViewById(R.id.tvResendORTextSMS);
		this.checkBox = (CheckBox) this.rootView.findViewById(R.id.checkBox);

		// Each inflation creates new views, so the shared listeners are attached again and the
		// saved OTP text and checkbox state are restored below.
		edOTPEdit.addTextChangedListener(this.textWatcher);
		tvVerifyORAuthenticate.setOnClickListener(this.clickListener);
		this.resendText.setOnClickListener(this.clickListener);
		this.checkBox.setOnClickListener(this.clickListener);

		// TOTP wording for 3999. Otherwise the SMS wording is used, with the masked number
		// inserted, and the trust checkbox is hidden.
		if( CommonUtils.getEventCode(this.smsStatus) == 3999)
		{       //TOTP
			setProgressVisible(progressHidden );
			tvPasscodeOROTPMag.setText(this.activity.getString(R.string.totp_code));
			edOTPEdit.setHint( this.activity.getString( R.string.totp_password_hint ) );
			tvVerifyORAuthenticate.setText( this.activity.getString( R.string.btntext_authenticate ) );
			this.resendText.setText( this.activity.getString( R.string.sendSMSPasscode ) );
		}else{
			setProgressVisible(progressHidden);
			tvPasscodeOROTPMag
					.setText(MessageFormat.format(
							this.activity.getString(R.string.twofa_sms),
							this.maskedPhoneNumber));
			edOTPEdit.setHint( this.activity.getString( R.string.twofa_password_hint ) );
			tvVerifyORAuthenticate.setText( this.activity.getString( R.string.btntext_verify ) );
			this.resendText.setText( this.activity.getString( R.string.resend ) );
			this.checkBox.setVisibility(
					View.GONE
			);
		}


		edOTPEdit.setText(this.otpText);
		this.checkBox.setChecked(this.checkBoxChecked);

	}

	/**
	 * Resets failureShown and hides the progress bar. A broker session timeout skips the dialog
	 * and goes straight back to login.
	 */
	private void showTwoFAFailure(final BrokerErrorCode errorCode) {
		this.failureShown = false;
		setProgressVisible(true);
		Logger2.debug("TwoFactorAuthenticationFragment:onTwoFAFailure Error");
		String title = this.activity.getString(R.string.g2P_Error);

		String message= CommonUtils.getErrorMessage(errorCode);

		String buttonText = this.activity.getString(R.string.ok_Button);

		switch (errorCode) {

			case CONNECTION_ERROR:
			case SERVER_ERROR:
				title = this.activity.getString(R.string.network_title);
				break;
			case BROKER_SESSION_TIMEOUT:
				returnToLogin();
				return;


		}



		AlertDialog alertDialog = createDialog(title, message, buttonText,
				new LogoutDialogListener(this,errorCode),new OtpCancelListener(this,errorCode));


		// The message TextView only exists after show(), so it is linkified afterwards. No dialog
		// is shown once the activity is finishing.
		if (!this.activity.isFinishing()) {
			alertDialog.show();
			// Handle the link into support if present in the message.
			TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
			CommonUtils.linkify(this.activity.getString(R.string.support_URL),
					this.activity.getString(R.string.global_Customer_Support), tv);
		}

	}

	public final AlertDialog createDialog(final String title, final String message,
			final String buttonText, final DialogInterface.OnClickListener listener,final OtpCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setIcon(R.drawable.warning);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton(buttonText, listener);
		// A null cancelListener leaves the dialog without a cancel handler.
		if( cancelListener != null)
			builder.setOnCancelListener(cancelListener);
		return builder.create();
	}

	public final void showGeneralError() {
		// Event code 4001 gets the e-mail 2FA text. Every other code gets the general error text.
		String errorMessage = (CommonUtils.getEventCode(this.smsStatus) != 4001)?
				this.activity.getString(R.string.general_error_string):this.activity.getString(R.string.twofa_email);
		AlertDialog alertDialog = createDialog("", errorMessage,
				activity.getString(R.string.ok_Button),(dialog, which) -> dialog.dismiss(),null);

		if (!this.activity.isFinishing() && !alertDialog.isShowing()) {
			alertDialog.show();
		}

	}



	/**
	 * True hides the bar (INVISIBLE) and is stored in progressHidden so that a re-inflation keeps
	 * the same state.
	 */
	public final void setProgressVisible(final boolean show) {
		this.progressHidden = show;
		this.progressBar.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
	}

	public final void updateResendVisibility() {
		// Posted to the UI thread because ResendTimerTask calls this from its Timer thread.
		this.activity.runOnUiThread( new Runnable() {

			@Override
			public void run() {
				TwoFactorAuthenticationFragment.this.resendText.setVisibility(TwoFactorAuthenticationFragment.this.resendDisabled ? View.GONE
						: View.VISIBLE);
			}
		});
	}

	/**
	 * Static entry point that lets other classes reach the private failure handler.
	 */
	public static void showTwoFAFailure(TwoFactorAuthenticationFragment twoFactorAuthenticationFragment,
			BrokerErrorCode pendingDialogError) {
		twoFactorAuthenticationFragment.showTwoFAFailure(pendingDialogError);
	}


}// TwoFactorAuthenticationFragment
