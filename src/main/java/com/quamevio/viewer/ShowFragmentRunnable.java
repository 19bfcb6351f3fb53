package com.quamevio.viewer;

import com.quamevio.client.GoToUserInterface;

/**
 * Posted by KeyboardDetectingLayout when the soft keyboard appears: the key bar follows it.
 */
public final class ShowFragmentRunnable implements Runnable {
  public final int kind;
  public final KeyboardDetectingLayout layout;
  public final boolean visible;

  public ShowFragmentRunnable(int kind, KeyboardDetectingLayout layout, boolean visible) {
    this.kind = kind;
    this.layout = layout;
    this.visible = visible;
  }

  @Override
  public final void run() {
    if (this.layout.listener != null) {
      ((GoToUserInterface) this.layout.listener).setKeyboardBarVisible(this.visible);
    }
  }
}
