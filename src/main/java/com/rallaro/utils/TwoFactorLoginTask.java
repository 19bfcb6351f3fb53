/*
 * Sends a phone verification code on a background thread and reports the outcome to a two-factor
 * fragment. The caller sets the three credential fields and holder before execute().
 * doInBackground reads those fields, and onPostExecute then updates the fragment on the main
 * thread.
 */
package com.rallaro.utils;

import android.os.AsyncTask;

import com.rallaro.views.TwoFactorAuthenticationFragment;

import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;

import java.net.ConnectException;
import java.net.UnknownHostException;

public final class TwoFactorLoginTask extends AsyncTask<String, Integer, String> {
  public String userName;
  public String password;
  public String verificationCode;

  public TwoFactorAuthenticationFragment holder;
  /**
   * Static, so every task shares it, and it keeps the last failure until a later failure
   * overwrites it.
   */
  static public BrokerErrorCode lastError = null;

  @Override
  public String doInBackground(String... params) {
    try {
      return BrokerRestClient.getInstance().sendPhoneVerificationCode(userName, password, verificationCode);
    }
    catch (ConnectException ex) {
      lastError = BrokerErrorCode.CONNECTION_ERROR;
    }
    catch (UnknownHostException ex) {
      lastError = BrokerErrorCode.CONNECTION_ERROR;
    }
    catch (Exception ex) {
      lastError = BrokerErrorCode.INTERNAL_ERROR;
    }

    return null;
  }

  @Override
  public void onPostExecute(String result) {
    super.onPostExecute(result);

    // holder must be set before execute.
    final BrokerErrorCode error = lastError;
    final TwoFactorAuthenticationFragment caller = holder;

    caller.setProgressVisible(true);

    if (result != null) { // Server returned response
      // Only SMS_SENT and CALL_MADE count as success; any other non-null reply shows the general
      // error.
      if (!result.equals("SMS_SENT") && !result.equals("CALL_MADE")) {
        caller.showGeneralError();
      }
    } else { // Error occurred
      TwoFactorAuthenticationFragment.showTwoFAFailure(caller, error);

      // On failure the resend countdown is cancelled and resend is re-enabled, so the user can try
      // again at once.
      caller.resendTimer.cancel();
      caller.resendDisabled = false;
      caller.updateResendVisibility();
    }
  }
}
