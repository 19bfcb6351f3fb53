/*
 * Runnable that carries the failed-check count from one checkNetwork call to the next, five
 * seconds apart.
 */
package com.quamevio.client;

class NetworkCheckTask
  implements Runnable
{
  public final int attempt;
  public final GoToUserInterface userInterface;
    
  public NetworkCheckTask(GoToUserInterface ui, int checkAttempt)
  {
    this.userInterface = ui;
    this.attempt = checkAttempt;
  }
  
  @Override
  public final void run() {
    userInterface.checkNetwork(attempt);
  }
}
