/*
 * Runs the sign-in screen as one shared controller, reached through getInstance, that binds the
 * views, checks the input, starts the sign-in tasks and reacts to their results. setupViews binds
 * the views and listeners and replays the last state code, and that code drives the spinner, touch
 * blocking and error labels through updateControls. login, loginSsoRedirect and loginSso start
 * background tasks and set busy, and each result path (onLoginSuccess, onLoginFailed,
 * onTwoFactorRequired) copies credentials into AppConfig and the shared preferences or resets the
 * screen. The two-factor and phone steps replace the form with fragments in temp_view_parent.
 * logout is static and wipes the analytics identity, the stored credentials when asked, and the
 * AppConfig session fields.
 */
package app.common;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.x0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.EmailValidator;
import com.rallaro.utils.InputHelper;
import com.rallaro.views.G2PBaseActivity;
import com.rallaro.views.LoginActivity;
import com.rallaro.views.TwoFactorAuthenticationFragment;
import com.rallaro.views.UpdatePhoneNumberFragment;

import io.sentry.android.core.SentryLogcatAdapter;

import app.broker.BrokerErrorCode;
import app.computerlist.BackgroundTask;
import app.computerlist.LoginTask;
import app.computerlist.LoginTask2;
import app.computerlist.SsoRedirectTask;
import app.settings.SettingsLinkItem;
import app.computerlist.MemberDetailTask;
import app.computerlist.MembershipLoadTask;
import app.logging.LogHelper;
import app.pendo.PendoHelper;
import app.ui2.BiometricCompatUtils;
import analytics.SegmentAnalytics;
import config.AppConfig;
import session.ConnectionManager;
import sdk.pendo.io.Pendo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Singleton controller for the mobile login screen.
 * Holds the entered email and password.
 */
public final class LoginController {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * controller; resetInstance nulls it, so the next getInstance call builds a new controller
     * with all fields back at their defaults.
     */
    public static volatile LoginController instance;

    // ---- Core wiring ----
    public LoginActivity activity;
    public final x0_2 requestHandler;

    // ---- State ----
    public String email = "";
    public String password = "";
    /**
     * Set before any sign-in task starts and checked by login and loginSsoRedirect, so a second
     * tap is ignored. It is cleared by early validation returns, onLoginFailed,
     * onTwoFactorRequired and LoginControllerHolder.resetControls, and while it stays true neither
     * button does anything.
     */
    public boolean busy;
    /**
     * The last code passed to updateControls, which setupViews replays after the views are
     * rebuilt. Codes 0, 1, 3, 4, 5, 6, 8, 9, 10 and 11 have effects; any other value is only
     * stored.
     */
    public int state = 0;

    // ---- UI (LOGIN step only) ----
    public EditText emailEdit;
    public EditText passwordEdit;
    /**
     * Which spinner is used depends on the path: login picks signInProgressBar, while loginSso and
     * loginSsoRedirect pick ssoProgressBar. It stays null until one of them runs, and setLoading
     * skips it then.
     */
    public ProgressBar progressBar = null;
    /**
     * Decides which field setupViews gives focus to.
     */
    public boolean focusEmailFirst = true;
    /**
     * Flipped by the eye icon in onClick and applied to the field by togglePasswordVisibility.
     */
    public boolean passwordVisible = false;

    // ---- Pending step ----
    public int pendingStep = -1;

    // ---- Step fragments (instances) ----
    public TwoFactorAuthenticationFragment twoFactorFragment = null;
    public UpdatePhoneNumberFragment phoneFragment = null;

    // ---- Prefill ----
    public String prefillEmail;
    /**
     * Applied only on large screens by setupViews, where a non-null value overrides the stored
     * e-mail address or password.
     */
    public String prefillPassword;

    // ---- Adapters & listeners ----
    public final SearchTextWatcher emailWatcher = new SearchTextWatcher(this, 0);
    /**
     * Both watchers are built with this controller, 0 for the e-mail field and 1 for the password
     * field; setupViews attaches them.
     */
    public final SearchTextWatcher passwordWatcher = new SearchTextWatcher(this, 1);
    // A focus change checks the fields: moving to the password checks the e-mail address.
    public final View.OnFocusChangeListener focusListener = (view, hasFocus) -> validateFields();
    /**
     * One listener shared by the eye icon, the forgotten-password link and both sign-in buttons;
     * onClick tells them apart by view id.
     */
    public final View.OnClickListener clickListener = this::onClick;

    // ---- Current fragment ----
    public Fragment currentFragment = null;

    public LoginController() {
        requestHandler = new x0_2(28);
    }

    /**
     * Starts loading the membership for the member id that onLoginSuccess stored in AppConfig, and
     * hands the result to a ListHolder that wraps the given controller.
     */
    public static void loadSession(LoginController handler) {
        new MembershipLoadTask((String) AppConfig.getInstance().memberId, new ListHolder(handler)).execute();
    }

    // Broadcasts the result of a preference change
    public static void sendLoginResultBroadcast(LoginController handler, boolean success) {
        // LocalBroadcastManager delivers this only to receivers registered with it inside this app
        // process, with the flag under the extra "isSuccess".
        Intent intent = new Intent("kPostNotificationForUrsaPolarisPreferenceDidChange");
        intent.putExtra("isSuccess", success);
        LocalBroadcastManager.getInstance(RallaRoApplication.instance).sendBroadcast(intent);
    }

    /**
     * The credentials are placed in AppConfig because the login form is hidden for the next step.
     * The phone number, SMS status and device name become the arguments of the two-factor
     * fragment.
     */
    public static void onTwoFactorRequired(LoginController handler, String email, String password, String phoneNumber, String smsStatus, String deviceName) {
        AppConfig.getInstance().email = email;
        AppConfig.getInstance().password = password;
        AppConfig.getInstance().userName = email;
        Bundle bundle = new Bundle();
        bundle.putString("PHONE_NO_KEY", phoneNumber);
        bundle.putString("DEVICE_NAME_KEY", deviceName);
        bundle.putString("SMS_STATUS_KEY", smsStatus);
        // Marks the two-factor step as pending; setupViews puts it back to -1 when the form is
        // rebuilt.
        handler.pendingStep = 0;
        handler.showStep(0, bundle);
        // Clearing busy and passing code 5 removes the spinner and the touch block that were set
        // when sign-in started.
        handler.busy = false;
        handler.updateControls(5);
    }

    // ---- Singleton ----
    public static LoginController getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both saw null from each creating a controller.
        if (instance == null) {
            synchronized (LoginController.class) {
                if (instance == null) instance = new LoginController();
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Needs activity to be set. Each call inflates the layout again and rebinds every view field
     * and listener, so views held from an earlier call no longer belong to the screen.
     */
    public void setupViews() {
        if (RallaRoApplication.instance.largeScreen) {
            activity.setContentView(R.layout.login_tablet);
        } else {
            activity.setContentView(R.layout.login_phone);
        }
        BiometricCompatUtils.setImportantForAccessibility(activity.findViewById(R.id.temp_view_parent), false);

        // reset pending step
        pendingStep = -1;

        // get variables from view
        emailEdit = activity.findViewById(R.id.emailEdit);
        passwordEdit = activity.findViewById(R.id.passwordEdit);

        // sign in screen
        emailEdit.setOnFocusChangeListener(focusListener);
        emailEdit.addTextChangedListener(emailWatcher);

        passwordEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.addTextChangedListener(passwordWatcher);

        activity.findViewById(R.id.passwordVisibilityIcon).setOnClickListener(clickListener);
        activity.findViewById(R.id.forgotPasswordLink).setOnClickListener(clickListener);

        activity.findViewById(R.id.tvLogin).setOnClickListener(clickListener);

        activity.findViewById(R.id.tvSSOLogin).setOnClickListener(clickListener);

        if (!RallaRoApplication.instance.largeScreen) {
            activity.findViewById(R.id.encriptionViewTablet).setVisibility(View.GONE);
        }
        if (emailEdit != null) {
            emailEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // The e-mail field's keyboard action is Next and the password field's is Done, and
            // each listener is told its field by index 0 or 1.
            emailEdit.setOnEditorActionListener(new EditorActionListener(this, 0));
        }
        if (passwordEdit != null) {
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            passwordEdit.setOnEditorActionListener(new EditorActionListener(this, 1));
        }


        // Starts from the stored e-mail address, and the stored password is loaded only when
        // saving the password is enabled; otherwise the in-memory password is kept.
        email = CommonUtils.getUserEmail();
        if (CommonUtils.isPasswordSaved()) {
            password = CommonUtils.prefs.getString("USER_PASSWORD", "");
        }

        // Prefill applies on large screens only, and the caret is put at the end of each prefilled
        // value.
        if (RallaRoApplication.instance.largeScreen) {
            // prefill if available
            if (prefillEmail != null) {
                email = prefillEmail;
                emailEdit.setText(prefillEmail);
                emailEdit.setSelection(email.length());
            }
            if (prefillPassword != null) {
                password = prefillPassword;
                passwordEdit.setText(prefillPassword);
                passwordEdit.setSelection(password.length());
            }
        }

        if (focusEmailFirst) {
            emailEdit.requestFocus();
        } else {
            passwordEdit.requestFocus();
        }

        // set view status
        togglePasswordVisibility();
        // Replays the saved state. With the default 0 this writes email and password into the
        // fields; after a recreation during sign-in, 3 or 4 brings the spinner and touch block
        // back.
        updateControls(state);
    }

    /**
     * Stores the code first so a later setupViews can replay it. The code then maps to one action:
     * refill the fields, show or clear loading, hide the keyboard, clear or set error labels, or
     * validate.
     */
    public void updateControls(int loginState) {
        state = loginState;
        // Before setupViews has bound the fields only the state is recorded.
        if (emailEdit == null || passwordEdit == null) return;

        try {
            InputMethodManager imm;
            switch (loginState) {
                case 0: // refill the fields
                    emailEdit.setText(email);
                    passwordEdit.setText(password);
                    break;
                case 3: // signing in
                case 4: // signing in with SSO
                    // The keyboard is hidden from both fields because either one may hold focus
                    // when sign-in starts.
                    imm = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    // Shows the spinner, blocks touches and greys out both buttons until code 5
                    // arrives.
                    setLoading(Boolean.TRUE);
                    break;
                case 5: // idle
                    setLoading(Boolean.FALSE);
                    break;
                case 6: // hide the keyboard only
                    imm = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    break;
                case 10: // email field focused
                    // A field that is not activated is showing an error, so focusing it clears the
                    // error label.
                    if (!emailEdit.isActivated()) setEmailError(Boolean.TRUE, null);
                    break;
                case 11: // password field focused
                    if (!passwordEdit.isActivated()) setPasswordError(Boolean.TRUE, null);
                    break;
                case 1: // text changed
                    validateFields();
                    break;
                case 9: // check the email only
                    // Only the address is checked. For example, "user@" fails and shows
                    // email_Error under the field, while the password label is left unchanged.
                    final boolean emailValid = EmailValidator.isValidEmail(email);
                    setEmailError(
                            emailValid,
                            emailValid ? null : activity.getString(R.string.email_Error)
                    );
                    break;
                case 8: // check email and password
                    boolean isValidEmail = EmailValidator.isValidEmail(email);
                    setEmailError(
                            isValidEmail,
                            isValidEmail ? null : activity.getString(R.string.email_Error)
                    );
                    boolean isPasswordValid = password != null && password.length() != 0;
                    setPasswordError(
                            isPasswordValid,
                            isPasswordValid ? null : activity.getString(R.string.password_Error)
                    );
                    break;
            }
        } catch (Exception e) {
            // Any exception is only logged, and state keeps the new code anyway.
            SentryLogcatAdapter.e(LoginController.class.getSimpleName(), "updateControls: Exception:" + e.getMessage());
        }
    }

    public void validateFields() {
        // Leaves the labels unchanged while either value is null.
        if (email == null || password == null) return;

        // While the e-mail field has focus no errors are shown. Once focus moves to the password
        // field, the e-mail address is checked and shown as an error if it is invalid, and the
        // password error is cleared. If neither field has focus nothing changes.
        if (emailEdit.hasFocus()) {
            setEmailError(Boolean.TRUE, null);
            setPasswordError(Boolean.TRUE, null);
        } else if (passwordEdit.hasFocus()) {
            final boolean emailValid = EmailValidator.isValidEmail(email);
            setEmailError(
                    emailValid,
                    emailValid ? null : activity.getString(R.string.email_Error)
            );
            setPasswordError(Boolean.TRUE, null);
        }
    }

    public void setLoading(Boolean flag) {
        if (progressBar != null) {
            // INVISIBLE rather than GONE keeps the spinner's layout space, so the buttons do not
            // shift.
            progressBar.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        }
        final Window window = activity.getWindow();
        if (flag) {
            // The window ignores all touches while a request runs. Only setLoading(FALSE), reached
            // through code 5, removes the flag, so any path that never sends 5 leaves the screen
            // unresponsive.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
        } else {
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
        }
        boolean isActivated = flag;
        final TextView loginView = activity.findViewById(R.id.tvLogin);
        // Both buttons are activated and given the dimmed color while loading; when idle they go
        // back to white text on the sign-in button and black on the SSO button.
        loginView.setActivated(isActivated);
        if (!isActivated) {
            loginView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            loginView.setTextColor(Color.parseColor("#4D000000"));
        }
        isActivated = flag;
        final TextView loginSSOView = activity.findViewById(R.id.tvSSOLogin);
        loginSSOView.setActivated(isActivated);
        if (!isActivated) {
            loginSSOView.setTextColor(Color.parseColor("#000000"));
        } else {
            loginSSOView.setTextColor(Color.parseColor("#4D000000"));
        }
    }

    // Shows the two-factor step (0) or the phone number step (1)
    public void showStep(int step, Bundle data) {
        // Only steps 0 and 1 do anything. Both hide the login form and put a new fragment into
        // temp_view_parent.
        FragmentManager fm;
        switch (step) {
            case 0:
                // Hide phone number input field and Hide login screen
                activity.findViewById(R.id.loginform).setVisibility(View.GONE);
                if (!RallaRoApplication.instance.largeScreen) {
                    activity.findViewById(R.id.encriptionViewPhone).setVisibility(View.GONE);
                }
                // Create a new instance of the TwoFactor fragment

                twoFactorFragment = new TwoFactorAuthenticationFragment();
                // The fragment receives the bundle built in onTwoFactorRequired as its arguments.
                twoFactorFragment.setArguments(data);
                // Show the fragment in temp_view_parent
                fm = activity.getSupportFragmentManager();
                // replace drops any step fragment already in the container, and commit applies the
                // change asynchronously.
                fm.beginTransaction().replace(R.id.temp_view_parent, twoFactorFragment, "TwoFactorAuth").commit();
                // Code 0 writes the remembered email and password back into the now hidden fields.
                updateControls(0);
                break;

            case 1:
                // Hide phone number input field and Hide login screen
                activity.findViewById(R.id.loginform).setVisibility(View.GONE);
                if (!RallaRoApplication.instance.largeScreen) {
                    activity.findViewById(R.id.encriptionViewPhone).setVisibility(View.GONE);
                }
                // Create a new instance of the PhoneNumber fragment
                phoneFragment = new UpdatePhoneNumberFragment();
                // Show the fragment in temp_view_parent
                fm = activity.getSupportFragmentManager();
                // Unlike step 0, the phone number fragment gets no arguments, so the data
                // parameter is ignored here.
                fm.beginTransaction().replace(R.id.temp_view_parent, phoneFragment, "UpdatePhoneNumber").commit();
                updateControls(0);
                break;
        }
    }

    public void login() {

        // The spinner is chosen before the busy check, so a repeated tap still points progressBar
        // at the sign-in spinner.
        progressBar = activity.findViewById(R.id.signInProgressBar);
        if (this.busy) return;
        this.busy = true;

        // hide the keypad
        InputHelper.hideKeypad(activity);


        // trim the email address
        email = (email == null) ? "" : email.trim();
        if (EmailValidator.isValidEmail(email) == false || password == null || password.length() == 0) {
            updateControls(8);
            this.busy = false;
            return;
        }

        updateControls(3);
        // busy stays true and touches stay blocked until a result path such as onLoginFailed or
        // onTwoFactorRequired clears them.
        new LoginTask2(email, password, new ErrorSessionListener(this)).execute();
    }

    /**
     * Clears the password from the field and from memory, so a later replay of code 0 leaves the
     * password field empty. It then shows an error dialog, where connection and server errors get
     * the network title.
     */
    public void onLoginFailed(BrokerErrorCode errorCode) {
        try {
            CommonUtils.applyUserLocale();
            if (passwordEdit != null && passwordEdit.getEditableText() != null) {
                passwordEdit.getEditableText().clear();
            }
            password = "";
            String where = LoginController.class.getSimpleName();
            String debugInfo = "Login Failed. Failure reason:";
            SentryLogcatAdapter.e(where, debugInfo);

            String title = activity.getString(R.string.g2P_Error);
            String desc = CommonUtils.getErrorMessage(errorCode);
            String okText = activity.getString(R.string.ok_Button);

            switch (errorCode) {
                case CONNECTION_ERROR:
                case SERVER_ERROR:
                    title = activity.getString(R.string.network_title);
                    break;
            }
            showErrorDialog(title, desc, okText);
        } finally {
            // Runs in finally, so busy and the loading state are reset even when building or
            // showing the dialog throws.
            this.busy = false;
            updateControls(5);
        }
    }

    /**
     * Copies the returned identity into AppConfig and the shared preferences, then asks for the
     * member details. The screen stays in the loading state, since nothing here sends code 5.
     */
    public void onLoginSuccess(String email, String inPassword, String samlResponse, String memberId) {
        String where = LoginController.class.getSimpleName();
        String resp = "Login Successful";
        Log.d(where, resp);

        this.email = email;
        this.password = inPassword;

        // Segment: update the email after login
        SegmentAnalytics segmentAnalytics = RallaRoApplication.instance.segmentAnalytics;
        if (email != null) {
            segmentAnalytics.setEmail(email);
        }

        AppConfig.getInstance().samlResponse = samlResponse;
        AppConfig.getInstance().memberId = memberId;
        // The broker session id is read back as sessionId, sessionToken, authToken, storedValue
        // and userId (the sign-out sends it).
        AppConfig config = AppConfig.getInstance();
        config.sessionId = config.sessionToken = config.authToken = config.storedValue = config.userId = memberId;
        config.hasSession = true;
        AppConfig.getInstance().password = password;
        AppConfig.getInstance().email = this.email;

        // commit writes each editor synchronously before the next step runs.
        final SharedPreferences.Editor prefSAML = CommonUtils.prefs.edit();
        prefSAML.putString("USER_SAML_RESPONSE", samlResponse);
        prefSAML.commit();

        CommonUtils.setUserEmail(this.email);

        final String savedPassword = this.password;
        final SharedPreferences.Editor prefPassword = CommonUtils.prefs.edit();
        // The password is always stored here, but setupViews reads it back only when
        // isPasswordSaved is true.
        prefPassword.putString("USER_PASSWORD", savedPassword);
        prefPassword.commit();

        // Update user details
        new MemberDetailTask(memberId, new ViewSessionListener(this)).execute();
    }

    /**
     * Unlike login and loginSsoRedirect this does not check busy. It sets busy itself and sends
     * the current email with the SAML token.
     */
    public void loginSso(String samlToken) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        progressBar = activity.findViewById(R.id.ssoProgressBar);

        this.busy = true;
        updateControls(4);
        // The result is handed to a ListHolder that wraps this controller.
        new LoginTask(email, samlToken, new ListHolder(this)).execute();
    }

    // The sign-in screen's buttons: show/hide password, forgotten password page, sign in, and
    // single sign-on.
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.passwordVisibilityIcon) {
            passwordVisible = !passwordVisible;
            togglePasswordVisibility();
        } else if (id == R.id.forgotPasswordLink) {
            // Opens the page from SettingsLinkItem index 0 through an ActivityHost that wraps the
            // current activity.
            new SettingsLinkItem(new ActivityHost(activity), 0).launchBrowser();
        } else if (id == R.id.tvLogin) {
            login();
        } else if (id == R.id.tvSSOLogin) {
            loginSsoRedirect();
        }
    }

    // Single sign-on starts from the e-mail address: the broker names the sign-in page, shown in
    // SSOLoginActivity, which hands the SAML response to loginSso.
    public void loginSsoRedirect() {
        // Ignored while a request runs. An invalid address goes through code 9, which marks only
        // the e-mail field and leaves busy unset so the user can correct it and try again.
        if (this.busy) return;
        email = (email == null) ? "" : email.trim();
        if (!EmailValidator.isValidEmail(email)) {
            updateControls(9);
            return;
        }
        this.busy = true;
        progressBar = activity.findViewById(R.id.ssoProgressBar);
        updateControls(4);
        // Registers this controller so LoginControllerHolder.resetControls can clear busy and the
        // spinner once the redirect flow ends.
        LoginControllerHolder.getInstance().loginController = this;
        new SsoRedirectTask(this, email).execute();
    }

    /**
     * activated TRUE means the value is valid, so the icon and message are hidden; FALSE shows
     * them. A null error gives an empty message.
     */
    public void setEmailError(Boolean activated, String error) {
        final ImageView iconView = activity.findViewById(R.id.emailErrorIcon);
        final TextView errView = activity.findViewById(R.id.emailErrorMsgTV);

        emailEdit.setActivated(activated);
        iconView.setVisibility(activated ? View.GONE : View.VISIBLE);
        errView.setText(error == null ? "" : error);
        errView.setVisibility(activated ? View.GONE : View.VISIBLE);
    }

    public void setPasswordError(Boolean activated, String error) {
        final ImageView iconView = activity.findViewById(R.id.passwordErrorIcon);
        final TextView errView = activity.findViewById(R.id.passwordErrorMsgTV);

        passwordEdit.setActivated(activated);
        iconView.setVisibility(activated ? View.GONE : View.VISIBLE);
        errView.setText(error == null ? "" : error);
        errView.setVisibility(activated ? View.GONE : View.VISIBLE);
    }

    // Applies the current password visibility to the icon and the field
    public void togglePasswordVisibility() {
        final ImageView iconView = activity.findViewById(R.id.passwordVisibilityIcon);
        iconView.setSelected(passwordVisible);
        // The visible variation shows the password in plain text and the password variation masks
        // it.
        passwordEdit.setInputType(
                passwordVisible
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
        );
        // Moves the caret back to the end, since changing the input type can move it.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    public void showErrorDialog(String title, String description, String okStringID) {
        // The dialog is built on the activity held by TaggedDispatcher, not this.activity; if that
        // is null no dialog appears, but onLoginFailed still resets busy in its finally block.
        final G2PBaseActivity act = (G2PBaseActivity) TaggedDispatcher.getInstance().activity;
        if (act == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setIcon(R.drawable.warning);


        builder.setTitle(title);

        builder.setMessage(description);

        // The single neutral button only dismisses the dialog.
        builder.setNeutralButton(okStringID, (dialogInterface, which) -> dialogInterface.dismiss());
        Dialog dialog = builder.create();
        dialog.show();
        // The message view is looked up after show so it exists, then the support text in the
        // message becomes a link to the support URL.
        TextView textView = dialog.findViewById(android.R.id.message);
        CommonUtils.linkify(activity.getString(R.string.support_URL), activity.getString(R.string.global_Customer_Support), textView);
    }

    /**
     * Static, so it works without a controller. It resets the analytics identity, ends the Pendo
     * session and starts an anonymous one, clears stored data when flag is true, and always clears
     * the session fields in AppConfig.
     */
    public static void logout(Boolean flag, String errMsg) {
        SegmentAnalytics segmentAnalytics = RallaRoApplication.instance.segmentAnalytics;
        // Segment: Reset user identity on logout
        SegmentAnalytics.with(segmentAnalytics.getContext()).reset();
        segmentAnalytics.setUserId("");
        segmentAnalytics.memberKey = 0;
        segmentAnalytics.setDisplayName("");
        segmentAnalytics.setNetNewUser("");
        segmentAnalytics.setEmail("");

        // Pendo: end session
        PendoHelper pendoHelper = PendoHelper.instance;
        // Throws before any preference or AppConfig field is touched, so a missing PendoHelper
        // leaves the signed-in state unchanged.
        if (pendoHelper == null) {
            throw new IllegalStateException("PendoHelper must be initialized first. Call PendoHelper.initialize(context) in Application.onCreate()");
        }
        try {
            Pendo.endSession();
            LogHelper.info("PendoHelper", "Pendo session ended");
            pendoHelper.startAnonymousSession();
        } catch (Exception e) {
            LogHelper.logError("PendoHelper", "Error ending Pendo session: " + e.getMessage(), null);
        }

        // When flag is false the saved e-mail address, password and SAML response are kept, and
        // AppConfig reloads them below.
        if (flag) {
            SharedPreferences.Editor prefFdbkSession = CommonUtils.prefs.edit();
            prefFdbkSession.putString("FEEDBACK_SESSION_ID", "");
            prefFdbkSession.commit();

            CommonUtils.setUserEmail("");
            SharedPreferences.Editor prefPassword = CommonUtils.prefs.edit();
            prefPassword.putString("USER_PASSWORD", "");
            prefPassword.commit();

            SharedPreferences.Editor prefSAML = CommonUtils.prefs.edit();
            prefSAML.putString("USER_SAML_RESPONSE", "");
            prefSAML.commit();

            SharedPreferences.Editor isPasswordSaveShown = CommonUtils.prefs.edit();
            isPasswordSaveShown.putString("PROMPTED_FOR_PASSWORD_SAVE", "False");
            isPasswordSaveShown.commit();

            SharedPreferences.Editor prefUserLocale = CommonUtils.prefs.edit();
            prefUserLocale.putString("USER_LOCALE", "");
            prefUserLocale.commit();

            CommonUtils.setShowMouse(true);

            // defaultTab is fixed to kMyComputers, so this switch always writes 1 to DEFAULT_TAB.
            DefaultTab defaultTab;
            defaultTab = DefaultTab.kMyComputers;
            switch (defaultTab) {
                case kMyComputers:
                    final SharedPreferences.Editor optEditor = CommonUtils.prefs.edit();
                    optEditor.putInt("DEFAULT_TAB", 1);
                    optEditor.commit();
                    break;
                default:
                    break;
            }

            // Clear the secure user trust key
            SharedPreferences.Editor prefSecureUserTrustKey = CommonUtils.prefs.edit();
            prefSecureUserTrustKey.putString("SECURE_USER_TRUST_KEY", "");
            prefSecureUserTrustKey.commit();
        }
        // AppConfig is reloaded from the preferences after any wipe. After a full logout the
        // e-mail, password and SAML fields become empty; otherwise they keep the saved values.
        AppConfig config = AppConfig.getInstance();
        config.email = CommonUtils.getUserEmail();
        config.password = CommonUtils.prefs.getString("USER_PASSWORD", "");
        config.samlResponse = CommonUtils.prefs.getString("USER_SAML_RESPONSE", "");
        config.memberId = null;
        config.memberDetails = null;
        config.computerList = null;
        config.loggedIn = false;
        config.sessionStarted = false;
        ConnectionManager.getInstance().clear();
        // A non-null message is handed to a BackgroundTask, and null skips it.
        if (errMsg != null) {
            new BackgroundTask(errMsg).execute();
        }
    }
}
