/*
 * Closes the progress dialog held on the interface, and dismisses it only while its activity is
 * still alive.
 */
package com.quamevio.client;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

class DismissProgressTask implements Runnable
{
  public final GoToUserInterface userInterface;
    
  public DismissProgressTask(GoToUserInterface ui)
  {
    userInterface = ui;
  }
  
  @Override
  public final void run()
  {
    if ((userInterface.progressDialog != null) && (userInterface.progressDialog.isShowing()))
    {
      // Unwraps the dialog's context to reach the activity behind it.
      Context rootContext = ((ContextWrapper) userInterface.progressDialog.getContext()).getBaseContext();
      if ((rootContext instanceof Activity))
      {
        Activity activity = (Activity)rootContext;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
          userInterface.progressDialog.dismiss();
        }
      }
      // Cleared even when the dismiss was skipped, so the next ShowProgressTask creates a new
      // dialog.
      userInterface.progressDialog = null;
    }
  }
}
