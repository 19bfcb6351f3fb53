package com.quamevio.viewer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Routes touch events of the screen's view through the locked JediScreen.dispatchMotion path, as
 * HoverListener and GenericMotionListener do for theirs.
 */
public final class TouchListener implements View.OnTouchListener {
  public final JediScreen screen;
  public final int kind;

  public TouchListener(JediScreen screen, int kind) {
    this.screen = screen;
    this.kind = kind;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    return JediScreen.dispatchMotion(this.screen, event);
  }
}
