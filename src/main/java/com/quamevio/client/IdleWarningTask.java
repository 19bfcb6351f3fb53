/*
 * Shows the inactivity warning with the broker member name and the warning kind, unless one is
 * already open or the last one was shown less than a minute ago.
 */
package com.quamevio.client;

import android.os.SystemClock;

import com.rallaro.controllers.InSessionController;

import dorverex.DialogType;
import dorverex.SessionDialog;

class IdleWarningTask
  implements Runnable
{
  public final GoToUserInterface userInterface;
  public final int kind;
    
  public IdleWarningTask(GoToUserInterface ui, int kind)
  {
    this.userInterface = ui;
    this.kind = kind;
  }
  
  @Override
  public final void run() {
    int unused = GoToUserInterface.defaultIndex;
    String consoleUserName = InSessionController.getInstance().getBrokerMemberName();
    SessionDialog dialog;
    if ((userInterface.dialogManager.currentDialog == null ? DialogType.eUnknown : userInterface.dialogManager.currentDialog.getType()) != DialogType.eInactivityWarning)
    {
      // Shows the warning at most once a minute.
      if (SystemClock.elapsedRealtime() < userInterface.lastIdleCheckTime + 60000L) {
        return;
      }
      // Example: if the last warning was at 100000 ms elapsed, a run at 130000 returns early and
      // one from 160000 on shows. The stamp moves only when a dialog is shown.
      userInterface.lastIdleCheckTime = SystemClock.elapsedRealtime();
      dialog = new SessionDialog(userInterface.getContext(), consoleUserName, kind, userInterface.idleWarningListener, userInterface.idleTimeoutListener);
      userInterface.dialogManager.showDialog(dialog);
    }
  }
}
