/*
 * On a broadcast, fills the ReplyReceiver subclass's session from the application component, using
 * a volatile flag and a lock so the injection runs once.
 */
package com.rallaro.polaris.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import inject.ComponentAccess;

import app.computerlist.AppComponent;
import chat.ChatSession;

public abstract class Hilt_ReplyReceiver extends BroadcastReceiver {
  /**
   * Volatile, so a thread that reads true also sees the session written before it was set.
   */
  public volatile boolean injected = false;
  public final Object injectionLock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    // Injects the receiver's dependencies once, on the first broadcast.
    if (!injected) {
      synchronized (injectionLock) {
        // Checked again under the lock so two concurrent broadcasts cannot both inject.
        if (!injected) {
          // Throws ClassCastException if the context's component is not an AppComponent.
          AppComponent component = (AppComponent) ComponentAccess.componentOf(context);
          ((ReplyReceiver) this).session = (ChatSession) component.sessionManager.get();
          injected = true;
        }
      }
      return;
    }
  }
}
