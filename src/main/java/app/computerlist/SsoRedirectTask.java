/*
 * Fetches the company's sign-on URL off the main thread. On the main thread it either reports
 * lastError to the controller, or clears the controller's busy flag, updates its controls and
 * starts the sign-on activity.
 */
package app.computerlist;

import android.content.Intent;
import android.os.AsyncTask;

import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;
import app.common.LoginController;

import com.rallaro.views.SSOLoginActivity;

/**
 * Asks the broker for the single sign-on page of the e-mail's company and opens it in
 * SSOLoginActivity (extra "ssoRedirectURL"); a refusal goes to the controller's error dialog.
 */
public final class SsoRedirectTask extends AsyncTask<Void, Void, String> {
    /**
     * Static, so it is shared across every SsoRedirectTask.
     */
    public static BrokerErrorCode lastError = BrokerErrorCode.INTERNAL_ERROR;
    public final LoginController controller;
    public final String email;

    public SsoRedirectTask(LoginController controller, String email) {
        this.controller = controller;
        this.email = email;
    }

    @Override
    public final String doInBackground(Void... params) {
        try {
            return BrokerRestClient.getInstance().getSsoRedirectUrl(email);
        } catch (Exception e) {
            lastError = BrokerErrorCode.of(e);
        }
        return null;
    }

    @Override
    public final void onPostExecute(String url) {
        // An empty URL also counts as failure. The call returned without throwing in that case, so
        // lastError holds whatever an earlier failure left, or INTERNAL_ERROR if there was none.
        if (url == null || url.isEmpty()) {
            controller.onLoginFailed(lastError);
            return;
        }
        controller.busy = false;
        controller.updateControls(5);
        Intent intent = new Intent(controller.activity, SSOLoginActivity.class);
        intent.putExtra("ssoRedirectURL", url);
        controller.activity.startActivity(intent);
    }
}
