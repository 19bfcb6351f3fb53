package com.quamevio.viewer;

import com.quamevio.client.GoToUserInterface;
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment;

/**
 * Kind 0: posted by KeyboardDetectingLayout when the soft keyboard appears, the key bar follows
 * it. Kind 1: the remote-control screen's key relayer takes the focus back, so keys keep reaching
 * the session.
 */
public final class ShowFragmentRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public final boolean visible;

  public ShowFragmentRunnable(int kind, Object target, boolean visible) {
    this.kind = kind;
    this.target = target;
    this.visible = visible;
  }

  @Override
  public final void run() {
    if (this.kind == 1) {
      ((RemoteControlFragment) this.target).getBinding().inputConnectionRelayer.requestFocus();
      return;
    }
    KeyboardDetectingLayout layout = (KeyboardDetectingLayout) this.target;
    if (layout.listener != null) {
      ((GoToUserInterface) layout.listener).setKeyboardBarVisible(this.visible);
    }
  }
}
