/*
 * Shows a plain message dialog whose dismissal goes to the interface's errorDismissListener,
 * reaching the interface through the poster.
 */
package com.quamevio.client;

import android.content.Context;

import dorverex.ConnectionState;
import dorverex.SessionDialog;

class ErrorMessageDialogTask implements Runnable
{
  public final UiPoster poster;
  public final String message;
  
  public ErrorMessageDialogTask(UiPoster eventPoster, String messageText)
  {
    poster = eventPoster;
    message = messageText;
  }
  
  @Override
  public final void run() {
    GoToUserInterface userInterface = poster.userInterface;
    int unused = GoToUserInterface.defaultIndex;
    Context context = userInterface.getContext();
    ConnectionState dismissListener = userInterface.errorDismissListener;
    // This constructor form takes no title string, unlike the dialogs that ErrorDialogTask builds.
    SessionDialog dlg = new SessionDialog(context, message, dismissListener);
    userInterface.dialogManager.showDialog(dlg);
  }
}
