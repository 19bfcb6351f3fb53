/*
 * Keeps the biometrics row's color in step with the stored biometrics option, saves the password
 * checkbox state, and drives a survey-then-switch flow. On each resume the fragment registers for
 * the two preference-change broadcasts and turns biometrics off when authentication is
 * unavailable. It then repaints the row at once and again half a second later, and onPause
 * unregisters the receiver. The switch flow starts in showSurvey, whose intercept result arrives
 * in run. A passed result opens the survey in a full-screen web dialog. Failures retry once and
 * then call requestPolarisSwitch, which broadcasts the will-change notice and starts the
 * membership selection task.
 */
package com.rallaro.views;


import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import androidx.biometric.BiometricManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.Fragment;


import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.CommonUtils;
import com.qualtrics.digital.IQualtricsCallback;
import com.qualtrics.digital.Qualtrics;
import com.qualtrics.digital.TargetingResult;

import app.common.AccountMenuItem;
import app.common.AppState;
import app.common.LoginController;
import app.common.TaggedDispatcher;
import app.common.ViewSessionListener;

import app.computerlist.MembershipItem;
import app.computerlist.MembershipSelectionTask;

import config.AppConfig;
import session.ConnectionManager;

import app.ui2.BiometricCompatUtils;

import java.util.ArrayList;

import app.log.Logger2;

import app.pendo.PendoHelper;

import app.settings.FragmentUrlWatcher;

import app.ui.AccountCheckedListener;
import app.ui.AccountClickListener;
import app.ui.PressClickListener;
import app.ui.SettingsNavigator;
import app.ui.WebDialogDismissListener;

public class SettingsBaseAccountFragment
        extends Fragment
        implements IQualtricsCallback {

    public View rootView = null;

    public final SettingsBaseAccountFragment self = this;

    /**
     * Both flags are read once, when the fragment object is built, not on each resume.
     * isBiometricsEnabled holds CommonUtils.isPasswordSaved().
     */
    public final boolean hasSession =
            AppConfig.getInstance().hasSession;

    public final boolean isBiometricsEnabled =
            CommonUtils.isPasswordSaved();

    /**
     * Created on the first onResume and kept afterwards; its handlers repaint the biometrics row.
     */
    public AppState pageNavigator = null;

    /**
     * Host activity, set in onAttach; the preference receiver shows no dialog while this is null.
     */
    public G2PBaseActivity activity = null;

    public SettingsNavigator presenter;

    public Dialog accessCodeDialog;

    /**
     * Set by requestPolarisSwitch to block re-entry; within this class, only a passed survey
     * result in run clears it.
     */
    public boolean surveyInProgress = false;

    public ProgressDialog progressDialog;

    /**
     * attemptCount starts at 1 and run retries while it is below maxAttempts, so the intercept is
     * evaluated at most twice before the switch goes ahead without a survey.
     */
    public final int maxAttempts = 2;
    public int attemptCount = 1;

    // Polaris preference broadcasts: WillChange shows a progress dialog while the switch is
    // requested, DidChange closes it.
    public final BroadcastReceiver preferenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("kPostNotificationForUrsaPolarisPreferenceWillChange".equals(intent.getAction())) {
                // A repeated will-change notice reuses the open dialog instead of stacking a
                // second one.
                if (progressDialog == null && activity != null) {
                    progressDialog = ProgressDialog.show(activity, null, null, true);
                }
            } else if (progressDialog != null) {
                // Any other action received, which with the filters registered in onResume means
                // the did-change notice, dismisses the dialog and forgets it.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    public final AccountCheckedListener
            willChangeListener =
            new AccountCheckedListener(this, 0);

    public final AccountCheckedListener
            didChangeListener =
            new AccountCheckedListener(this, 1);

    public final PressClickListener
            sessionCallback =
            new PressClickListener(1);

    public final AccountClickListener rowListener0 =
            new AccountClickListener(this, 0);

    public final AccountClickListener rowListener1 =
            new AccountClickListener(this, 1);

    public final AccountClickListener rowListener2 =
            new AccountClickListener(this, 2);

    public final AccountClickListener rowListener3 =
            new AccountClickListener(this, 3);

    public final AccountClickListener rowListener4 =
            new AccountClickListener(this, 4);

    public final AccountClickListener rowListener5 =
            new AccountClickListener(this, 5);

    /**
     * Colors the biometrics row from the stored option on every call. It is called from onResume,
     * from BiometricsRowRefresher and from the pageNavigator handlers. rootView must already hold
     * the inflated layout, or the lookup throws a NullPointerException.
     */
    public final void updateBiometricsRow() {

        LinearLayout linearBiometrics = null;

        boolean isChecked =
                CommonUtils.isBiometricsEnabled();

        linearBiometrics = (LinearLayout) rootView
                .findViewById(R.id.
                        checkboxEnableBiometrics_parent);

        if (isChecked) {
            linearBiometrics.setBackgroundResource(
                    R.color.item_checkbox_selected
            );
        } else {
            linearBiometrics.setBackgroundResource(
                    R.color.settings_checkbox_unselected
            );
        }
    }

    @Override
    public void onAttach(
            Activity activity) {

        super.onAttach(activity);

        // The cast throws ClassCastException if the host is not a G2PBaseActivity.
        this.activity = (G2PBaseActivity) activity;
    }

    @Override
    public final void onPause() {

        super.onPause();

        // One unregisterReceiver call removes the receiver from both action filters registered in
        // onResume.
        LocalBroadcastManager bm4 = LocalBroadcastManager.getInstance(
                RallaRoApplication.instance);

        bm4.unregisterReceiver(preferenceReceiver);
    }

    @Override
    public void onDestroy() {

        // Closes a progress dialog still open from a will-change notice so that it does not
        // outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onResume() {

        super.onResume();

        LocalBroadcastManager bm4 = LocalBroadcastManager.getInstance(
                RallaRoApplication.instance);

        IntentFilter filter =
                new IntentFilter(
                        "kPostNotificationForUrsaPolarisPreferenceWillChange"
                );

        // Both actions go to the same receiver, which tells them apart by action string.
        bm4.registerReceiver(preferenceReceiver, filter);
        bm4 = LocalBroadcastManager.getInstance(
                RallaRoApplication.instance);

        filter = new IntentFilter(
                "kPostNotificationForUrsaPolarisPreferenceDidChange"
        );

        bm4.registerReceiver(preferenceReceiver, filter);
        // canAuthenticate reports whether the requested set of authenticators can be used; only
        // status 0 leaves the stored option untouched.
        BiometricManager biometricHelper =
                BiometricManager.from(getActivity());
        // Weak biometrics (255), plus device credentials (32768) above API 29.
        int biometricStatus = biometricHelper.canAuthenticate(
                Build.VERSION.SDK_INT > 29 ?
                        33023 :
                        255
        );

        switch (biometricStatus) {

            case 0:
                break;
            default:
                // Biometric login is switched off whenever authentication is not available.
                CommonUtils.setBiometricsEnabled(false);
                break;
        }

        // The row is painted now and again 500 ms later, through a Handler bound to the current
        // thread's looper.
        updateBiometricsRow();

        Handler handler = new Handler();

        handler.
                postDelayed(new BiometricsRowRefresher(this), 500L);

        // The handlers are wired only once; later resumes reuse the same AppState.
        if (pageNavigator == null) {

            pageNavigator = new AppState(getActivity());

            // A confirmed change flips the biometrics option; either way the row is repainted.
            pageNavigator.successHandler = () -> {
                CommonUtils.setBiometricsEnabled(!CommonUtils.isBiometricsEnabled());
                updateBiometricsRow();
            };
            pageNavigator.resultHandler = this::updateBiometricsRow;
        }
    }

    @Override
    public final void onViewCreated(View view,
                                    Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Precondition: PendoHelper must be initialized before this view is created, otherwise
        // this throws and the page is not tracked.
        if (PendoHelper.context == null) {
            throw new IllegalStateException(
                    "PendoHelper must be initialized first. Call PendoHelper.initialize(context) in Application.onCreate()");
        }

        PendoHelper.trackPage("ursa_settings_screen");
    }

    /**
     * Paints the saved-password row (checkBox_parent) with the same two colors as the biometrics
     * row, then stores the checkbox state through CommonUtils.setPasswordSaved. Like
     * updateBiometricsRow, it needs rootView to be set.
     */
    public final void setCheckboxSelected(boolean isChecked) {

        LinearLayout linearBiometrics = null;

        linearBiometrics = (LinearLayout) rootView
                .findViewById(R.id.checkBox_parent);

        if (isChecked) {

            linearBiometrics.setBackgroundResource(
                    R.color.item_checkbox_selected
            );

        } else {

            linearBiometrics.setBackgroundResource(
                    R.color.settings_checkbox_unselected
            );
        }

        CommonUtils.setPasswordSaved(isChecked);
    }

    //region Ursa to Polaris Survey Flow:

    public final void requestPolarisSwitch() {

        // Re-entry guard: while the flag is set, a second call returns here without broadcasting
        // or starting another task.
        if (surveyInProgress)
            return;

        surveyInProgress = true;

        LoginController controller =
                LoginController.getInstance();

        String sessionId =
                (String) AppConfig.getInstance().sessionId;

        // For example, one membership with key 42 yields "42"; a null list, an empty list or two
        // memberships yield an empty id.
        ArrayList memberships =
                ConnectionManager.getInstance().memberships;

        // The membership id is only sent when exactly one membership is known.
        String membershipId =
                memberships != null && memberships.size() == 1 ?
                        String.format("%d", Long.valueOf(
                                ((MembershipItem) memberships.get(0)).membershipKey)) :
                        "";

        // The will-change broadcast goes out before the task starts, so a resumed settings screen
        // shows its progress dialog while the request runs.
        Intent intent = new Intent(
                "kPostNotificationForUrsaPolarisPreferenceWillChange");

        LocalBroadcastManager.getInstance(RallaRoApplication.instance)
                .sendBroadcast(intent);

        // The task runs with the session id, the membership id and a ViewSessionListener that
        // wraps the shared LoginController.
        new MembershipSelectionTask(sessionId, membershipId,
                new ViewSessionListener(controller))
                .execute(new Void[0]);
    }

    /**
     * Records kAbout as the current account menu item in the shared AppState before the presenter
     * shows the page; presenter must already be set.
     */
    public void showAboutPage() {

        AppState.getInstance().menuItem =
                AccountMenuItem.kAbout;

        presenter.showAbout();
    }

    @Override
    public final void run(TargetingResult targetingResult) {

        // A passed result resets the attempt counter and opens the survey in a full-screen dialog.
        if (targetingResult.passed()) {

            attemptCount = 1;

            accessCodeDialog =
                    new Dialog(
                            activity, R.style.
                            FullScreenDialog
                    );

            accessCodeDialog.
                    setContentView(R.layout.
                            polaris_access_code);

            accessCodeDialog.getWindow().setLayout(

                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );

            // Not cancelable, so back does not close it; the cancel text wired below dismisses it
            // through WebDialogDismissListener.
            accessCodeDialog.setCancelable(false);
            BiometricCompatUtils.setupDialogAccessibility(accessCodeDialog);

            WebView webView = (WebView)
                    accessCodeDialog.findViewById(
                            R.id.
                                    accessCodeWebView);

            WebSettings webSettings =
                    webView.getSettings();

            webSettings.setJavaScriptEnabled(true); // Enable JavaScript
            webSettings.setDomStorageEnabled(true); // Enable DOM storage

            // FragmentUrlWatcher, built with code 1, is the survey page's WebViewClient and is
            // tied to this fragment.
            webView.setWebViewClient(
                    new FragmentUrlWatcher(this, 1));

            String surveyUrl = targetingResult.getSurveyUrl();
            webView.loadUrl(surveyUrl);

            // This static switch applies to every WebView in the process, not only this one.
            WebView.setWebContentsDebuggingEnabled(false);

            // The guard is cleared before the dialog shows, so a later requestPolarisSwitch call
            // can proceed.
            surveyInProgress = false;
            accessCodeDialog.show();

            accessCodeDialog.findViewById(
                    R.id.
                            cancelTextView
            ).setOnClickListener(
                    new WebDialogDismissListener(this, webView)
            );

        } else {

            Logger2.info(
                    this.getClass().getSimpleName() + ": " +
                            "Show Qualtrics Survey on Ursa ---> Polaris switch, failed on attempt " +
                            attemptCount);

            // Trace: on the first failure attemptCount is 1, which is below 2, so it becomes 2 and
            // showSurvey runs again. A second failure resets it to 1 and goes straight to
            // requestPolarisSwitch.
            if (attemptCount < maxAttempts) {

                ++attemptCount;

                showSurvey();

            } else {

                Logger2.info(
                        this.getClass().getSimpleName() + ": " +
                                "Show Qualtrics Survey on Ursa ---> Polaris switch, failed on max tried " +
                                "attempt(s) " + maxAttempts + " So skipping survey and moving to Polaris directly.");

                attemptCount = 1;

                requestPolarisSwitch();
            }
        }
    }

    public final void showSurvey() {

        // No application session here, so the session properties stay empty.
        Qualtrics.instance()
                .properties.setString(
                        "SupportSessionID", "");

        Qualtrics.instance()
                .properties.setString(
                        "sessionDuration", "");

        // Evaluates the intercept named by the string resource, with this fragment as callback, so
        // the result is delivered to run.
        Qualtrics.instance().
                evaluateIntercept(getString(
                                R.
                                        string.QUALTRICS_URSA_TO_POLARIS_INTERCEPT_ID),
                        this);
    }

    //endregion
}
