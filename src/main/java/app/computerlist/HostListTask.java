/*
 * Builds the computer list in the background. For each ConnectionManager membership it adds that
 * membership's row, and when the membership status is 1 it also adds one ComputerRow per host the
 * broker reports. The outcome is a numeric code: 1000 when the whole list was built, otherwise a
 * code chosen by the exception type. On the main thread the callback's kind picks the consumer.
 * Kind 2 checks whether the chosen host is ready. Every other kind hands the rows to each
 * registered computer-list fragment on success, or shows each fragment an error dialog.
 */
package app.computerlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;

import config.AppConfig;
import state.BiometricHelper;
import session.ConnectionManager;

import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;

import app.common.ActivityHost;
import app.common.ServiceLocator;
import app.common.TaggedDispatcher;

import tasks.TaskCallback;

import app.log.Logger2;

import app.ui.CancelActionListener;

import com.citrix.g2p.interfaces.rest.protobuf.RestMessages;
import com.rallaro.BrokerRestClient.BrokerRestClient$BadResponseException;
import com.rallaro.R;
import com.rallaro.utils.AnalyticsHelper;
import com.rallaro.utils.CommonUtils;
import com.rallaro.views.MyComputersFragment;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HostListTask
  extends AsyncTask<Void, Void, Integer>
{
  public final TaskCallback callback;
  /**
   * Replaced at the start of each run and read by onPostExecute. If an exception stops the loop,
   * it keeps the rows added before the exception.
   */
  public ArrayList<RowItem> hosts = new ArrayList<RowItem>();
  public final String sessionId;
  
  public HostListTask(String paramString, TaskCallback paramAppEventHandler)
  {
    sessionId = paramString;
    callback = paramAppEventHandler;
  }
  
  public final Integer doInBackground(Void... paramVarArgs)
  {
    // A null session id skips the broker entirely and returns 1009, the same code as an expired
    // session.
    if (sessionId != null) {
      try
      {
        hosts = new ArrayList<RowItem>();
        for (MembershipItem localMembershipItem : (ArrayList<MembershipItem>)ConnectionManager.getInstance().memberships)
        {
          hosts.add(localMembershipItem);
          // Memberships with any other status appear only as their own row, with no hosts under
          // them.
          if (localMembershipItem.status != 1) {
            continue;
          }
          // Makes one broker call per active membership. Any failure aborts the whole list, not
          // just that membership.
          for (RestMessages.Host localHost : (List<RestMessages.Host>)BrokerRestClient.getInstance().getHostList(localMembershipItem.membershipKey, sessionId))
          {
            String str1 = localHost.getLastTimeOnlineChange();
            String str2 = localHost.getLastConnectionTime();
            // hosts below build 533 are always given status 12
            int k = localHost.getBuild() < 533 ? 12 : localHost.getStatus();
            // Owner email is kept only for shared hosts with a non-empty address; otherwise the
            // row gets null.
            String ownerEmail = (localHost.getShared()) && (!localHost.getOwnerEmail().isEmpty()) ? localHost.getOwnerEmail() : null;
            hosts.add(new ComputerRow(localHost.getName(), k, localHost.getMachineNameKey(), localHost.getHostOs(), str1, str2, ownerEmail));
          }
        }
        return Integer.valueOf(1000);
      }
      catch (BrokerRestClient$BadResponseException e)
      {
        // The error code is stored on ActivityHost before it is tested, so the 1002 dialog can
        // later word its message from it.
        if ((ActivityHost.getInstance().errorCode = e.errorCode) == BrokerErrorCode.AUTHENTICATION_FAILED)
        {
          String message = e.message;
          // Only these two exact messages under AUTHENTICATION_FAILED count as a dead session
          // (1009). Any other broker error, including other authentication failures, becomes 1002.
          if (("Invalid broker session Id".equals(message)) || ("Session has expired".equals(message))) {
            return Integer.valueOf(1009);
          }
        }
        return Integer.valueOf(1002);
      }
      catch (UnknownHostException e)
      {
        // An unknown host and a refused connection both map to the network code 1006.
        return Integer.valueOf(1006);
      }
      catch (ConnectException e)
      {
        return Integer.valueOf(1006);
      }
      catch (FileNotFoundException e)
      {
        // Returns 1007, which the fragment shows as a server error and also logs to analytics.
        return Integer.valueOf(1007);
      }
      catch (Exception e)
      {
        return Integer.valueOf(1003);
      }
    }
    return Integer.valueOf(1009);
  }
  
  public final void onPostExecute(Integer paramInteger)
  {
    TaskCallback localCallback = callback;
    // With no callback, the result and the rows are dropped.
    if (localCallback != null)
    {
      int i = paramInteger.intValue();
      // Kind 2 targets the wake-on-LAN ServiceLocator; every other kind is treated as a
      // BiometricHelper.
      switch (localCallback.kind)
      {
      case 2: 
      {
        ServiceLocator localController = (ServiceLocator)localCallback.target;
        // Requires a fully built list and a ComputerRow matching AppConfig's hostId with status 7.
        // If no row matches, nothing happens.
        if (i == 1000)
        {
          for (RowItem localRowItem : hosts)
          {
            if ((localRowItem instanceof ComputerRow))
            {
              ComputerRow localComputerRow = (ComputerRow)localRowItem;
              // The loop keeps going after a match, so each row with the chosen host's id and
              // status 7 triggers onHostReady and authentication.
              if ((localComputerRow.id == ((Long)AppConfig.getInstance().hostId).longValue()) && (localComputerRow.status == 7))
              {
                localController.onHostReady();
                TaggedDispatcher.getInstance().startAuthenticating();
              }
            }
          }
          break;
        }
        // Every code other than 1000 goes to the controller's own error handling.
        localController.handleError(i);
        break;
      }
      default: 
      {
        BiometricHelper localHelper = (BiometricHelper)localCallback.target;
        // The rows are handed over even for an error code, so the helper may get a partial or
        // empty list.
        localHelper.hosts = hosts;
        ActivityHost localActivityHost = ActivityHost.getInstance();
        ArrayList localRows = (ArrayList)localHelper.hosts;
        // Entries unregistered or cleared during the walk come back as null and are skipped.
        Iterator localIterator = ((ListenerRegistry)localActivityHost.listeners).iterator();
        while (localIterator.hasNext())
        {
          MyComputersFragment fragment = (MyComputersFragment)localIterator.next();
          if (fragment != null)
          {
            // On success the spinner is hidden and the connect prompt flag is reset. The adapter's
            // rows are swapped between initView and detachView, and the adapter gets the same list
            // object as the helper.
            if (i == 1000)
            {
              fragment.hideProgressBar();
              fragment.connectPromptShown = false;
              fragment.computerAdapter.initView();
              ComputerListController localAdapter = fragment.computerAdapter;
              localAdapter.memberships = localRows;
              localAdapter.refreshView();
              fragment.computerAdapter.detachView();
              continue;
            }
            Logger2.debug("MyComputersFragment:Handle Error");
            String title;
            String message;
            String button;
            // Each code picks the title, message and button text. Codes 1002 and 1008 word the
            // message from the error code stored earlier on ActivityHost.
            switch (i)
            {
            case 1001: 
              title = fragment.getString(R.string.my_Computers);
              message = fragment.getString(R.string.administrator_Disabled_Saved_Password);
              button = fragment.getString(R.string.ok_Button);
              break;
            case 1002: 
              title = fragment.getString(R.string.g2P_Error);
              message = CommonUtils.getErrorMessage((BrokerErrorCode)ActivityHost.getInstance().errorCode);
              button = fragment.getString(R.string.close_Button);
              break;
            case 1003: 
              title = fragment.getString(R.string.g2P_Error);
              message = fragment.getString(R.string.generic_error);
              button = fragment.getString(R.string.close_Button);
              break;
            case 1004: 
              title = fragment.getString(R.string.my_Computers);
              message = fragment.getString(R.string.generic_error);
              button = fragment.getString(R.string.close_Button);
              break;
            case 1006: 
              title = fragment.getString(R.string.network_title);
              message = fragment.getString(R.string.network_error);
              button = fragment.getString(R.string.ok_Button);
              break;
            case 1007: 
              title = fragment.getString(R.string.network_title);
              message = fragment.getString(R.string.server_error);
              button = fragment.getString(R.string.ok_Button);
              AnalyticsHelper.getInstance().logEvent(fragment.getString(R.string.g2p_fir_en_my_computers), fragment.getString(R.string.g2p_fir_pn_server_error));
              break;
            case 1008: 
              title = fragment.getString(R.string.my_Computers);
              message = CommonUtils.getErrorMessage((BrokerErrorCode)ActivityHost.getInstance().errorCode);
              button = fragment.getString(R.string.close_Button);
              AnalyticsHelper.getInstance().logEvent(fragment.getString(R.string.g2p_fir_en_my_computers), fragment.getString(R.string.g2p_fir_pn_expired_or_no_plan_account));
              break;
            case 1009: 
              // session is no longer valid: reset state and go back to login
              ConnectionManager.getInstance().clear();
              ActivityHost.getInstance().clearState();
              TaggedDispatcher.getInstance().startLogin();
              // Continuing skips the dialog. With several fragments registered, the reset and the
              // login start run once for each fragment.
              continue;
            case 1010: 
              title = fragment.getString(R.string.my_Computers);
              message = CommonUtils.getErrorMessage(BrokerErrorCode.AUTHENTICATION_FAILED);
              button = fragment.getString(R.string.close_Button);
              break;
            default: 
              // A code without a case gets a dialog with no title, message or button text.
              title = null;
              message = null;
              button = null;
              break;
            }
            Activity localActivity = fragment.activity;
            // Only a fragment whose activity is not finishing gets the dialog. Otherwise
            // errorDialogShown stays as it was.
            if ((localActivity != null) && (!localActivity.isFinishing()))
            {
              fragment.hideProgressBar();
              AlertDialog.Builder localBuilder = new AlertDialog.Builder(fragment.activity);
              localBuilder.setIcon(R.drawable.warning);
              localBuilder.setTitle(title);
              localBuilder.setMessage(message);
              // The button closes the dialog; the list can then be refreshed again.
              localBuilder.setNeutralButton(button, (dialog, which) -> {
                fragment.errorDialogShown = false;
                dialog.dismiss();
              });
              // Cancelling the dialog goes to CancelActionListener with code 1 instead of the
              // button handler.
              localBuilder.setOnCancelListener(new CancelActionListener(fragment, 1));
              Dialog localDialog = localBuilder.create();
              localDialog.show();
              // The message view is looked up after show(), once the dialog's views exist. The
              // support link is then made clickable inside it.
              TextView localTextView = (TextView)localDialog.findViewById(android.R.id.message);
              CommonUtils.linkify(fragment.getString(R.string.support_URL), fragment.getString(R.string.global_Customer_Support), localTextView);
              fragment.errorDialogShown = true;
            }
          }
        }
        break;
      }
      }
    }
  }
}
