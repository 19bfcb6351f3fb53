/*
 * Runs the SAML exchange with the broker off the main thread, passing the stored device trust key
 * or an empty string when none was saved. On the main thread, it reports success or failure to the
 * controller held by the callback. A null result reports the error that doInBackground recorded. A
 * result without an auth token is reported as INTERNAL_ERROR.
 */
package app.computerlist;

import android.os.AsyncTask;
import android.util.Log;

import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;
import app.common.ListHolder;
import app.common.LoginController;

import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.LoginResult;

/**
 * Single sign-on: hands the identity provider's SAML response to the broker, then routes the
 * result to the LoginController, as LoginTask2 does for a password.
 */
public final class LoginTask extends AsyncTask<Void, Integer, LoginResult> {
    /**
     * Static, so every LoginTask shares it, and it keeps the last recorded error until a later
     * failure overwrites it.
     */
    public static BrokerErrorCode lastError = BrokerErrorCode.INTERNAL_ERROR;
    public final String email;
    public final String samlResponse;
    public final ListHolder callback;

    public LoginTask(String email, String samlResponse, ListHolder callback) {
        this.email = email;
        this.samlResponse = samlResponse;
        this.callback = callback;
    }

    @Override
    public final LoginResult doInBackground(Void... params) {
        try {
            return BrokerRestClient.getInstance().authenticateWithSaml(email, samlResponse,
                    CommonUtils.prefs.getString("SECURE_USER_TRUST_KEY", ""));
        } catch (Exception e) {
            lastError = BrokerErrorCode.of(e);
        }
        return null;
    }

    @Override
    public final void onPostExecute(LoginResult result) {
        // With no callback the result is dropped without any log or report.
        if (callback == null) return;
        LoginController controller = callback.controller;
        if (result != null && result.authToken != null) {
            Log.d(LoginTask.class.getSimpleName(), "onLoginSuccess");
            controller.onLoginSuccess(email, "", samlResponse, result.authToken);
            return;
        }
        Log.d(LoginTask.class.getSimpleName(), "onLoginFailure");
        controller.onLoginFailed(result == null ? lastError : BrokerErrorCode.INTERNAL_ERROR);
    }
}
