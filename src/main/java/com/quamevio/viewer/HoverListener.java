/*
 * Routes hover events to JediScreen.dispatchMotion, so they take the same locked pointer-handler
 * path as generic motion.
 */
package com.quamevio.viewer;

import android.view.MotionEvent;
import android.view.View;

public final class HoverListener implements View.OnHoverListener {
  public final JediScreen screen;

  public HoverListener(JediScreen screen) {
    this.screen = screen;
  }

  @Override
  public final boolean onHover(View view, MotionEvent event) {
    return JediScreen.dispatchMotion(this.screen, event);
  }
}
