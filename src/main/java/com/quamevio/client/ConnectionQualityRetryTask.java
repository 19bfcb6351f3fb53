/*
 * Runnable that checkConnectionQuality posts for itself, so each quality check schedules the next
 * one five seconds later.
 */
package com.quamevio.client;

class ConnectionQualityRetryTask implements Runnable
{
  public final GoToUserInterface userInterface;
    
  public ConnectionQualityRetryTask(GoToUserInterface ui)
  {
    this.userInterface = ui;
  }
  
  @Override
  public final void run() {
    GoToUserInterface.checkConnectionQuality(userInterface);
  }
}
