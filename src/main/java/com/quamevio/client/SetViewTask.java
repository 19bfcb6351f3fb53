/*
 * Runnable that calls setView on the interface behind the given poster.
 */
package com.quamevio.client;

class SetViewTask
  implements Runnable
{
  public final UiPoster poster;
  
  public SetViewTask(UiPoster sessionCallback)
  {
    poster = sessionCallback;
  }
  
  @Override
  public final void run()
  {
    poster.userInterface.setView();
  }
}
