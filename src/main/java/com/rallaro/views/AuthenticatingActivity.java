/*
 * Runs the in-session screen that shows connection progress for the configured host and reports
 * connection failures in alert dialogs. onCreate registers the activity with TaggedDispatcher and
 * with both listener lists of InSessionController, and starts the host timers. onStart builds the
 * AuthenticationView once and hands it to the controller as its authCallback. onError fills the
 * shared title, message and button-text fields, which showErrorDialog reads later on the UI
 * thread. onDestroy removes the registrations and also disconnects the session when the system,
 * not a finish call, ends the activity.
 */
package com.rallaro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import app.settings.SettingsBackCallback;

import app.auth.ui.AuthState;

import app.ui.ActionCancelListener;
import app.ui.ActionClickListener;

import app.common.TaggedDispatcher;

import app.log.Logger2;

import app.ui2.BiometricCompatUtils;

import com.rallaro.R;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.AuthenticationListener;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.ErrorListener;
import com.rallaro.utils.InputHelper;
import com.rallaro.utils.SessionMarker;

import com.quamevio.viewer.Authentication.AuthenticationView;

import app.auth.AuthStep;

import java.text.MessageFormat;

import androidx.activity.EdgeToEdge;

import config.AppConfig;

public class AuthenticatingActivity extends G2PBaseActivity implements SessionMarker, ErrorListener, AuthenticationListener {
    /**
     * Dialog texts written by onError and read by showErrorDialog; a null or empty value makes the
     * dialog fall back to a string resource.
     */
    public String closeButtonText = null;
    public String errorMessage = null;
    public String errorTitle;
    /**
     * Read from AppConfig in onCreate; it becomes the AuthenticationView host and fills the
     * host-not-responding message.
     */
    public String hostName;
    /**
     * Created on the first onStart only; onConfigurationChanged reads its authStep.
     */
    public AuthenticationView connection = null;
    public final SettingsBackCallback backPressCallback = new SettingsBackCallback(true, 1);

    @Override
    public final void onError(final int errCode, String errMsg) {

        // Only codes 10 and 4 produce a dialog, and they differ only in title; any other code is
        // ignored. The fields are filled first because the dialog reads them later inside a posted
        // Runnable.
        switch (errCode) {
            case 10:
                errorTitle = getString(R.string.disconnected_Text);
                errorMessage = errMsg;
                closeButtonText = getString(R.string.close_Button);
                showErrorDialog();
                break;
            case 4:
                errorTitle = getString(R.string.g2P_Error);
                errorMessage = errMsg;
                closeButtonText = getString(R.string.close_Button);
                showErrorDialog();
                break;
        }

    }

    /**
     * The builder is made on the calling thread but configured and shown inside runOnUiThread, so
     * callers off the UI thread can use this method.
     */
    public final void showErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.setIcon(R.drawable.warning);
                // An empty message replaces both the message and the title, so a caller's title is
                // dropped in that case. For example, onError(4, "") shows the generic error under
                // the g2P_Error title.
                if ((errorMessage == null) || (errorMessage.length() == 0)) {
                    errorMessage = getResources().getString(R.string.generic_error);
                    errorTitle = getString(R.string.g2P_Error);
                }
                builder.setMessage(errorMessage);
                builder.setTitle((errorTitle == null) || (errorTitle.length() <= 0) ? getString(R.string.my_Computers) : errorTitle);
                builder.setNeutralButton((closeButtonText == null) || (closeButtonText.length() <= 0) ? getString(R.string.close_Button) : closeButtonText, new ActionClickListener(1));
                builder.setOnCancelListener(new ActionCancelListener(1));
                builder.create().show();
            }
        });

    }

    public final void showHostDialog(int error) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = null;
                String message = null;
                int icon = 0;

                // Set text for Host Machine not responding Dialog
                if (error == 7) {
                    title = getString(R.string.hostNotRespondingTitle);
                    message = MessageFormat.format(getString(R.string.hostNotResponding), hostName);

                } else if (error == 6) {    // Set text for Port blocked Dialog
                    title = getString(R.string.port_blocked_title);
                    message = getString(R.string.port_blocked_message);
                }
                icon = R.drawable.warning;

                // Build the Dialog
                builder.setIcon(icon);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNeutralButton(getString(R.string.close_Button), new ActionClickListener(0));
                builder.setOnCancelListener(new ActionCancelListener(0));

                // Create AlertDialog
                Dialog dialog = builder.create();
                // Show the dialog
                dialog.show();

                // Fetch and Linkify the link for Customer Support
                TextView id = (TextView) dialog.findViewById(android.R.id.message);
                // The message TextView is looked up after show(), because the dialog's views exist
                // only once it has been created. CommonUtils.linkify then gets the support URL,
                // the link text and that view.
                CommonUtils.linkify(getString(R.string.support_URL), getString(R.string.global_Customer_Support), id);

            }
        });
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Resets the locale and lets the current auth step rebuild its layout before the base
        // class handles the change; the base class resets the locale once more.
        InputHelper.resetToDefaultLocale();
        AuthStep authStep = connection.authStep;

        if ((authStep != null)) {
            authStep.refreshLayout();
        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate. When the always-finish-activities option
        // is on, the base class has already started DontKeepActivity, so this activity finishes
        // and skips all registration.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
            finish();
            return;
        }
        
        TaggedDispatcher.getInstance().setActivity(this);
        hostName = (String) AppConfig.getConfig().hostName;

        setContentView(R.layout.insession);
        BiometricCompatUtils.setImportantForAccessibility(findViewById(android.R.id.content), false);
        BiometricCompatUtils.setLightSystemBars(getWindow());

        // just starting, start the timers
        InSessionController.getInstance().startHostTimers();

        // Both registrations are undone in onDestroy, so the controller does not keep a destroyed
        // activity in its lists.
        InSessionController.getInstance().activities.registerListener(this);
        InSessionController.getInstance().listeners.registerListener(this);

        getOnBackPressedDispatcher().addCallback(this, backPressCallback);

    }

    @Override
    public final void onDestroy() {
        // not finishing means the activity is destroyed by the system
        if (!this.isFinishing()) {
            Logger2.debug("AuthenticatingActivity:Activity Destroyed by system");
            // The disconnect happens before the listeners are removed.
            InSessionController.getInstance().disconnect(true);
        }
        InSessionController.getInstance().activities.unregisterListener(this);
        InSessionController.getInstance().listeners.unregisterListener(this);

        super.onDestroy();
    }

    @Override
    public final void onStart() {

        // the connection is only created the first time through
        if (connection == null) {
            Logger2.info("AuthenticatingActivity:Connecting to host...");
            connection = new AuthenticationView(this);

            String text = getResources().getString(R.string.connectingTitle);
            if (text != null) {
                connection.title = text;
            }

            connection.host = hostName;

            boolean showScripts = AppConfig.getConfig().autoConnect;
            // The view opens on the progress page and becomes the controller's authCallback.
            // Because of the null check, a restart after onStop reuses the same view.
            connection.showPage(AuthState.progressPage,-1, 1, null);

            InSessionController.getInstance().authCallback = connection;
        }
        super.onStart();

    }

}
