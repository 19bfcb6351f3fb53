package com.quamevio.viewer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Kind 0 routes touch events of the screen's view through the locked JediScreen.dispatchMotion
 * path, as HoverListener and GenericMotionListener do for theirs. Kind 1 sits on the
 * remote-control screen's cover over its hidden key relayer and takes every touch, so none
 * reaches the relayer.
 */
public final class TouchListener implements View.OnTouchListener {
  public final Object screen;
  public final int kind;

  public TouchListener(Object screen, int kind) {
    this.screen = screen;
    this.kind = kind;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    return this.kind == 1 || JediScreen.dispatchMotion((JediScreen) this.screen, event);
  }
}
