/*
 * Authenticates a username and password with the broker in the background, sending the stored
 * trust key from preferences. The result goes to the LoginController held by the callback. A
 * failure leaves a null result and records a BrokerErrorCode in lastError, chosen by exception
 * type. onPostExecute then picks phone-number entry, two-factor, success or failure.
 */
package app.computerlist;

import android.os.AsyncTask;
import android.util.Log;

import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;

import app.common.ErrorSessionListener;
import app.common.LoginController;

import com.rallaro.BrokerRestClient.BrokerRestClient$BadResponseException;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.LoginResult;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.UnknownHostException;

public final class LoginTask2
  extends AsyncTask<Void, Integer, LoginResult>
{
  public final ErrorSessionListener callback;
  /**
   * Static, so it is shared by every instance and keeps the last recorded code. A successful login
   * does not reset it.
   */
  public static BrokerErrorCode lastError = BrokerErrorCode.INTERNAL_ERROR;
  public final String password;
  public final String username;
  
  public LoginTask2(String paramString1, String paramString2, ErrorSessionListener paramErrorSessionListener)
  {
    username = paramString1;
    password = paramString2;
    callback = paramErrorSessionListener;
  }
  
  public final LoginResult doInBackground(Void... paramVarArgs)
  {
    String str0 = username;
    String str1 = password;
    try
    {
      return BrokerRestClient.getInstance().authenticate(str0, str1, CommonUtils.prefs.getString("SECURE_USER_TRUST_KEY", ""));
    }
    catch (BrokerRestClient$BadResponseException e)
    {
      // A broker rejection keeps the broker's own code, which may be PHONE_NUMBER_REQUIRED and
      // lead to the phone step.
      lastError = e.errorCode;
    }
    catch (FileNotFoundException e)
    {
      lastError = BrokerErrorCode.SERVER_ERROR;
    }
    catch (UnknownHostException e)
    {
      // An unknown host and a refused connection both become CONNECTION_ERROR.
      lastError = BrokerErrorCode.CONNECTION_ERROR;
    }
    catch (ConnectException e)
    {
      lastError = BrokerErrorCode.CONNECTION_ERROR;
    }
    catch (Exception e)
    {
      lastError = BrokerErrorCode.INTERNAL_ERROR;
    }
    return null;
  }
  
  public final void onPostExecute(LoginResult paramLoginResult)
  {
    ErrorSessionListener localCallback = callback;
    if (localCallback != null)
    {
      LoginController localLoginController = localCallback.owner;
      // This check applies only when no result came back. A phone-number request shows step 1 and
      // clears busy instead of reporting a failure.
      if (paramLoginResult == null && lastError == BrokerErrorCode.PHONE_NUMBER_REQUIRED)
      {
        localLoginController.pendingStep = 1;
        localLoginController.showStep(1, null);
        localLoginController.busy = false;
        localLoginController.updateControls(5);
        return;
      }
      if (paramLoginResult != null)
      {
        // A result asking for two-factor passes its id, nonce and hint on, and does not count as a
        // login success.
        if (paramLoginResult.twoFactorRequired)
        {
          Log.d(LoginTask2.class.getSimpleName(), "twoFAAuthRequired");
          LoginController.onTwoFactorRequired(localLoginController, username, password, paramLoginResult.twoFactorId, paramLoginResult.twoFactorNonce, paramLoginResult.twoFactorHint);
          return;
        }
        Log.d(LoginTask2.class.getSimpleName(), "onLoginSuccess");
        localLoginController.onLoginSuccess(username, password, null, paramLoginResult.authToken);
        return;
      }
      Log.d(LoginTask2.class.getSimpleName(), "onLoginFailure");
      // Reached only with a null result. lastError then holds this run's code, or an older one if
      // authenticate returned null without throwing.
      localLoginController.onLoginFailed(lastError);
    }
  }
}
