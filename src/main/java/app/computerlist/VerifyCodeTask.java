package app.computerlist;

import android.os.AsyncTask;
import android.util.Log;

import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;
import app.common.LoginController;

import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.LoginResult;
import com.rallaro.views.TwoFactorAuthenticationFragment;

import config.AppConfig;

/**
 * The second step of a password sign-in: sends the code the member typed, and whether to trust
 * this device, with the credentials kept at the first step. Success goes on as a password sign-in
 * does; a refused code is shown by the two-step screen.
 */
public final class VerifyCodeTask extends AsyncTask<Void, Void, LoginResult> {
    public static BrokerErrorCode lastError = BrokerErrorCode.INTERNAL_ERROR;
    public final TwoFactorAuthenticationFragment fragment;
    public final String code;
    public final boolean trustDevice;
    public final String email = (String) AppConfig.getCredentials().email;
    public final String password = (String) AppConfig.getCredentials().password;

    public VerifyCodeTask(TwoFactorAuthenticationFragment fragment, String code, boolean trustDevice) {
        this.fragment = fragment;
        this.code = code;
        this.trustDevice = trustDevice;
    }

    @Override
    public final LoginResult doInBackground(Void... params) {
        try {
            return BrokerRestClient.getInstance().authenticateWithPassword(email, password, code,
                    CommonUtils.prefs.getString("SECURE_USER_TRUST_KEY", ""), trustDevice);
        } catch (Exception e) {
            lastError = BrokerErrorCode.of(e);
        }
        return null;
    }

    @Override
    public final void onPostExecute(LoginResult result) {
        if (result != null && result.authToken != null) {
            Log.d(VerifyCodeTask.class.getSimpleName(), "onLoginSuccess");
            LoginController.getInstance().onLoginSuccess(email, password, null, result.authToken);
            return;
        }
        Log.d(VerifyCodeTask.class.getSimpleName(), "onLoginFailure");
        TwoFactorAuthenticationFragment.showTwoFAFailure(fragment,
                result == null ? lastError : BrokerErrorCode.REQUIRE_LOGIN_OTP);
    }
}
