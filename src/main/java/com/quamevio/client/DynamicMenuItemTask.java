/*
 * Runnable that forwards a clicked view id from a ButtonClickListener to the interface's
 * onDynamicMenuItem.
 */
package com.quamevio.client;

class DynamicMenuItemTask
  implements Runnable
{
  public final ButtonClickListener listener;
  public final int viewId;
    
  public DynamicMenuItemTask(ButtonClickListener listener, int viewId)
  {
    this.listener = listener;
    this.viewId = viewId;
  }
  
  @Override
  public final void run() {
    listener.userInterface.onDynamicMenuItem(viewId);
  }
}
