/*
 * Passes each generic motion event on the view to JediScreen.dispatchMotion for the held screen
 * and returns whether it was handled.
 */
package com.quamevio.viewer;

import android.view.MotionEvent;
import android.view.View;

public final class GenericMotionListener implements View.OnGenericMotionListener {
  public final JediScreen screen;

  public GenericMotionListener(JediScreen screen) {
    this.screen = screen;
  }

  @Override
  public final boolean onGenericMotion(View v, MotionEvent event) {
    return JediScreen.dispatchMotion(this.screen, event);
  }
}
