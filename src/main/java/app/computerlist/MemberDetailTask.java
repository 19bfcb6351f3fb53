/*
 * Fetches a member record from the broker in the background and saves its locale through
 * InputHelper. Then, on the main thread, it tells the callback's LoginController to load the
 * session.
 */
package app.computerlist;

import android.os.AsyncTask;
import android.util.Log;

import app.broker.BrokerRestClient;

import app.common.LoginController;
import app.common.ViewSessionListener;

import com.citrix.g2p.interfaces.rest.protobuf.RestMessages;
import com.rallaro.utils.InputHelper;

public final class MemberDetailTask
  extends AsyncTask<Void, Void, RestMessages.Member>
{
  public final ViewSessionListener callback;
  public final String memberId;
  
  public MemberDetailTask(String paramString, ViewSessionListener paramViewSessionListener)
  {
    memberId = paramString;
    callback = paramViewSessionListener;
  }
  
  public final RestMessages.Member doInBackground(Void... paramVarArgs)
  {
    String localMemberId = memberId;
    try
    {
      RestMessages.Member localMember = BrokerRestClient.getInstance().getMember(localMemberId);
      InputHelper.saveMemberLocale(localMember);
      return localMember;
    }
    catch (Exception e)
    {
      // Any failure, in the fetch or while saving the locale, gives null instead of an exception.
      return null;
    }
  }
  
  public final void onPostExecute(RestMessages.Member paramMember)
  {
    ViewSessionListener localCallback = callback;
    if (localCallback != null)
    {
      LoginController localLoginController = localCallback.owner;
      // Success and failure both call loadSession and differ only in the log line, so a failed
      // fetch does not stop session loading.
      if (paramMember != null)
      {
        Log.d(MemberDetailTask.class.getSimpleName(), "onMemberDetailSuccess");
        LoginController.loadSession(localLoginController);
        return;
      }
      Log.d(MemberDetailTask.class.getSimpleName(), "onMemberDetailFailure");
      LoginController.loadSession(localLoginController);
    }
  }
}
