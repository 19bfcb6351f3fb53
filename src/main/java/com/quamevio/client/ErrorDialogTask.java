/*
 * Shows the dialog for a session error code passed to onError, choosing the title, listeners and
 * analytics event by code.
 */
package com.quamevio.client;

import com.rallaro.R;
import com.rallaro.utils.AnalyticsHelper;

import dorverex.SessionDialog;

class ErrorDialogTask
  implements Runnable
{
  public final int errorCode;
  public final String message;
  public final GoToUserInterface userInterface;
    
  public ErrorDialogTask(GoToUserInterface gtui, int error, String errorMessage)
  {
    userInterface = gtui;
    errorCode = error;
    message = errorMessage;
  }
  
  @Override
  public final void run()
  {
    SessionDialog dlg;
    // Example: code 5 gives a connection lost title and logs the connection lost event; an
    // unlisted code such as 7 falls to default, with the disconnected title and the unknown
    // disconnect event.
    switch (errorCode) {
      case 4: 
        // Code 4 uses the generic error title and logs the session expired event.
        dlg = new SessionDialog(userInterface.getContext(), message, userInterface.getContext().getString(R.string.g2P_Error), userInterface.connectionLostListener);
        AnalyticsHelper.getInstance().logEvent(userInterface.getContext().getString(R.string.g2p_fir_en_insession), userInterface.getContext().getString(R.string.g2p_fir_pn_session_expired_disconnect));
        break;
      case 13: 
        // Code 13 alone uses the timeout and timeout cancel listeners, and it logs no analytics
        // event.
        dlg = new SessionDialog(userInterface.getContext(), message, userInterface.timeoutListener, userInterface.timeoutCancelListener, (byte) 0);
        break;
      case 5: 
        dlg = new SessionDialog(userInterface.getContext(), message, userInterface.getContext().getString(R.string.connection_Lost), userInterface.connectionLostListener);
        AnalyticsHelper.getInstance().logEvent(userInterface.getContext().getString(R.string.g2p_fir_en_insession), userInterface.getContext().getString(R.string.g2p_fir_pn_connection_lost_disconnect));
        break;
      default: 
        dlg = new SessionDialog(userInterface.getContext(), message, userInterface.getContext().getString(R.string.disconnected_Text), userInterface.connectionLostListener);
        AnalyticsHelper.getInstance().logEvent(userInterface.getContext().getString(R.string.g2p_fir_en_insession), userInterface.getContext().getString(R.string.g2p_fir_pn_unknown_disconnect));
    }
    // Every branch assigns dlg, so exactly one dialog reaches the dialog manager.
    userInterface.dialogManager.showDialog(dlg);
  }
}
