package com.quamevio.viewer;

import android.view.MotionEvent;

/**
 * Takes the screen's motion events to the gesture controller of the input mode in force.
 */
public final class InputEventHandler2 {
  public final JediScreen host;

  public InputEventHandler2(JediScreen host) {
    this.host = host;
  }

  public final boolean onMotionEvent(MotionEvent event) {
    KeyMapper keyMapper = host.keyMapper;
    return keyMapper != null && keyMapper.inputProcessor.onMotionEvent(event);
  }
}
