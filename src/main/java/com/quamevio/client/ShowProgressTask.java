/*
 * Shows an untitled progress dialog unless one is already showing, stores it for
 * DismissProgressTask, and hides the keypad and key bar while it is up.
 */
package com.quamevio.client;

import android.app.Activity;
import android.app.ProgressDialog;

import com.rallaro.utils.InputHelper;

class ShowProgressTask implements Runnable
{
  public final GoToUserInterface userInterface;
  public final String message;
    
  public ShowProgressTask(GoToUserInterface ui, String dialogMessage)
  {
    this.userInterface = ui;
    this.message = dialogMessage;
  }
  
  @Override
  public final void run() {
    if ((userInterface.progressDialog == null) || (!userInterface.progressDialog.isShowing()))
    {
      userInterface.progressDialog = ProgressDialog.show(userInterface.getContext(), "", message);
      // The interface's context must be an Activity for the keypad to be hidden.
      InputHelper.hideKeypad((Activity) userInterface.getContext());
      if (userInterface.keyboardExtensionView != null) {
        userInterface.keyboardExtensionView.setVisibility(8);
      }
    }
  }
}
