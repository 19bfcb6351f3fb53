/*
 * Runnable that starts the connection quality polling chain; startScreenSharing posts it with a
 * five second delay.
 */
package com.quamevio.client;

class ConnectionQualityTask
  implements Runnable
{
  public final GoToUserInterface userInterface;
    
  public ConnectionQualityTask(GoToUserInterface ui)
  {
    this.userInterface = ui;
  }
  
  @Override
  public final void run() {
    GoToUserInterface.checkConnectionQuality(userInterface);
  }
}
