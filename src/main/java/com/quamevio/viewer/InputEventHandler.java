/*
 * Turns recognised touch, stylus and mouse gestures into pointer events for the viewer, and into
 * pan and zoom steps on its keyLayout. Each event is built in the viewer's shared pendingEvent:
 * reset, action 3, then flags of modifierMask plus at most one button bit (16, 32 or 64) and the
 * cursor position. It is then dispatched through eventDispatcher.matches; a press sets the bit and
 * a release repeats the event without it. Pinch and drag handling keeps running state in scale,
 * lastX and lastY, which the begin callbacks reset before the update callbacks use them.
 */
package com.quamevio.viewer;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import app.gesture.DoubleTapTracker;
import app.gesture.DragGesture;
import app.gesture.GestureRecognizer;
import app.gesture.HoldGesture;
import app.gesture.PinchTracker;
import app.gesture.RotateTracker;
import app.gesture.ScrollGesture;
import app.gesture.SwipeTracker;
import app.gesture.TapGesture;
import app.util.HelperUtils;
import input.KeyboardMode;

public final class InputEventHandler extends KeyboardMode implements ViewerDisposable {
   public final KeyMapper viewerState;
   /**
    * Cumulative pinch scale at the last zoom step; onPinchBegin sets it to 1 so applyZoomGesture
    * can turn totals into per-step factors.
    */
   public float scale;
   /**
    * Last drag offset from the down point; lastY also holds the last rotate offset, and each start
    * callback zeroes the fields its path uses.
    */
   public int lastX;
   public int lastY;

   public InputEventHandler(KeyMapper viewerState) {
      this.viewerState = viewerState;
   }

   /**
    * Moves the cursor to the gesture's last point and sends an event with no button bit there,
    * ending the press that onTouchHoldDragStart and onTouchHoldDrag hold with bit 16.
    */
   public final void applyPanOffset(TapGesture gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.lastX;
      state.cursorY = gesture.lastY;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   /**
    * Pans by the change since the previous call, not since the down point: down at (100,100), then
    * (110,105) gives offset (10,5) and delta (10,5), then (115,105) gives offset (15,5) and delta
    * (5,0); onTouchDragStart must zero lastX and lastY or the first delta is measured against a
    * stale offset.
    */
   public final void applyDragDelta(HoldGesture gesture) {
      int offsetX = gesture.x - gesture.downX;
      int offsetY = gesture.y - gesture.downY;
      int deltaX = offsetX - this.lastX;
      int deltaY = offsetY - this.lastY;
      this.lastX = offsetX;
      this.lastY = offsetY;
      this.viewerState.keyLayout.panBy(deltaX, deltaY);
   }

   public final void applyZoomGesture(PinchTracker gesture) {
      int startX1 = gesture.startX1;
      int startY1 = gesture.startY1;
      int startX2 = gesture.startX2;
      int startY2 = gesture.startY2;
      int focusX = gesture.firstX;
      int focusY = gesture.firstY;
      int lastX = gesture.secondX;
      int lastY = gesture.secondY;
      int centerX = gesture.focusX;
      int centerY = gesture.focusY;
      // scale relative to the finger distance at the start, applied as a step from the previous scale
      float totalScale = HelperUtils.distance(focusX, focusY, lastX, lastY) / HelperUtils.distance(startX1, startY1, startX2, startY2);
      // Example: start distance 100 and current 150 give a total of 1.5; with a previous scale of
      // 1.2 the step is 1.25, so the product of all steps equals the total. The zoom is centred on
      // gesture.focusX and focusY, held in centerX and centerY.
      float stepScale = totalScale / this.scale;
      this.scale = totalScale;
      this.viewerState.keyLayout.zoomBy(centerX, centerY, stepScale);
   }

   /**
    * Stores the new cursor position and sends a no-button event there; mouse hover drags use it
    * for start, move and end alike.
    */
   public final void sendViewportPosition(int x, int y) {
      KeyMapper state = this.viewerState;
      state.cursorX = x;
      state.cursorY = y;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   /**
    * Sends an event at the stored cursor carrying wheel in value; callers pass 15 per scroll step
    * or the negated rotate delta.
    */
   public final void sendCommandWithFlag(int wheel) {
      KeyMapper state = this.viewerState;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      event.value = wheel;
      state.eventDispatcher.matches(event);
   }

   /**
    * Sends a no-button event at the stored cursor without changing it.
    */
   @Override
   public final void onLongTap() {
      KeyMapper state = this.viewerState;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   @Override
   public final void onFingerDoubleTap(GestureRecognizer gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.x;
      state.cursorY = gesture.y;
      InputCommand event = state.pendingEvent;
      // left button pressed and released twice
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask() | 16;
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask() | 16;
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   /**
    * Each scroll step becomes 15 units of value: 2 steps send 30, and -2 steps send -30.
    */
   @Override
   public final void onScroll(ScrollGesture gesture) {
      this.sendCommandWithFlag(gesture.steps * 15);
   }

   /**
    * Moves the cursor to the swipe start, then presses and releases the button mapped from
    * pointerId: 1 to bit 16, 4 to 32, 2 to 64, anything else to no bit, in which case all three
    * events carry only modifierMask.
    */
   @Override
   public final void onMouseSwipe(SwipeTracker gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.startX;
      state.cursorY = gesture.startY;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      int buttonState = gesture.pointerId;
      int button = buttonState == 1 ? 16 : buttonState == 4 ? 32 : buttonState == 2 ? 64 : 0;
      event.reset();
      event.action = 3;
      event.flags = button | state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   /**
    * Places the cursor with HelperUtils.divideOffset of the start and end points, then sends a
    * press and release with bit 64.
    */
   @Override
   public final void onTwoFingerTap(DoubleTapTracker gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = HelperUtils.divideOffset(gesture.endX, gesture.startX, 2, gesture.startX);
      state.cursorY = HelperUtils.divideOffset(gesture.endY, gesture.startY, 2, gesture.startY);
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask() | 64;
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   /**
    * Gives the surface view focus, then toggles the soft keyboard for its window; 2 and 0 are the
    * show and hide flags passed to toggleSoftInputFromWindow.
    */
   @Override
   public final void onThreeFingerTap() {
      View view = ((JediScreen)this.viewerState.keyLayout.screen).surfaceView;
      InputMethodManager manager = (InputMethodManager)view.getContext().getSystemService("input_method");
      view.requestFocus();
      manager.toggleSoftInputFromWindow(view.getWindowToken(), 2, 0);
   }

   /**
    * Same button mapping as onMouseSwipe but read from gesture.button and sent as two
    * press-release pairs; an unmapped button yields four events with no button bit.
    */
   @Override
   public final void onMouseDoubleClick(GestureRecognizer gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.x;
      InputCommand event = state.pendingEvent;
      state.cursorY = gesture.y;
      int buttonState = gesture.button;
      int button;
      if(buttonState == 1) {
         button = 16;
      } else if(buttonState == 4) {
         button = 32;
      } else if(buttonState == 2) {
         button = 64;
      } else {
         button = 0;
      }

      event.reset();
      event.action = 3;
      event.flags = state.modifierMask() | button;
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      event.reset();
      event.action = 3;
      event.flags = button | state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   /**
    * When rightClickEnabled is set the press uses bit 64 and toggleRightClick is called before
    * dispatch; otherwise bit 16. Both paths end with a release at the same point.
    */
   @Override
   public final void onFingerSwipe(SwipeTracker gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.startX;
      state.cursorY = gesture.startY;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      if(state.userInterface.rightClickEnabled) {
         event.flags = state.modifierMask() | 64;
         state.userInterface.toggleRightClick();
      } else {
         event.flags = state.modifierMask() | 16;
      }

      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   /**
    * Resets the baseline so the first applyZoomGesture step equals the first total.
    */
   @Override
   public final void onPinchBegin() {
      this.scale = 1.0F;
   }

   /**
    * Presses bit 16 at the down point; onTouchHoldDrag keeps it pressed at each new point and
    * applyPanOffset releases it on end or cancel.
    */
   @Override
   public final void onTouchHoldDragStart(TapGesture gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.downX;
      state.cursorY = gesture.downY;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask() | 16;
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   @Override
   public final void onMouseHoverDragStart(DragGesture gesture) {
      this.sendViewportPosition(gesture.x, gesture.y);
   }

   /**
    * isActive picks bit 64 over 16, and onMouseDragEnd releases whichever was used by sending no
    * bit.
    */
   @Override
   public final void onMouseDragStart(HoldGesture gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.downX;
      state.cursorY = gesture.downY;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = (gesture.isActive() ? 64 : 16) | state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   /**
    * Only lastY is reset because updateRotate tracks just a vertical offset.
    */
   @Override
   public final void onTwoFingerScrollStart() {
      this.lastY = 0;
   }

   @Override
   public final void onTouchDragStart(HoldGesture gesture) {
      this.lastX = 0;
      this.lastY = 0;
   }

   @Override
   public final void onTouchHoldDragCancel(TapGesture gesture) {
      this.applyPanOffset(gesture);
   }

   /**
    * Applies the last movement before settle, as onTouchDragEnd does.
    */
   @Override
   public final void onTouchDragCancel(HoldGesture gesture) {
      this.applyDragDelta(gesture);
      this.viewerState.keyLayout.settle();
   }

   /**
    * Pinch start and update settle the layout after zooming; cancelPinch zooms without settle.
    */
   @Override
   public final void updatePinch(PinchTracker gesture) {
      this.applyZoomGesture(gesture);
      this.viewerState.keyLayout.settle();
   }

   /**
    * Holds no timer or handler, so there is nothing to release.
    */
   @Override
   public final void dispose() {
   }

   @Override
   public final void onTouchHoldDrag(TapGesture gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.lastX;
      state.cursorY = gesture.lastY;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask() | 16;
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   @Override
   public final void onMouseHoverDrag(DragGesture gesture) {
      this.sendViewportPosition(gesture.x, gesture.y);
   }

   @Override
   public final void onMouseDrag(HoldGesture gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.x;
      state.cursorY = gesture.y;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = (gesture.isActive() ? 64 : 16) | state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   @Override
   public final void cancelPinch(PinchTracker gesture) {
      this.applyZoomGesture(gesture);
   }

   /**
    * A cursor of (-1,-1) is treated as unset and takes the gesture start. The offset is the
    * integer midpoint of firstY and secondY minus middleY, and only its change is sent, negated:
    * lastY 0 and offset 12 give delta -12 and a value of 12, while an unchanged offset sends
    * nothing.
    */
   @Override
   public final void updateRotate(RotateTracker gesture) {
      KeyMapper state = this.viewerState;
      if(state.cursorX == -1 && state.cursorY == -1) {
         state.cursorX = gesture.startX;
         state.cursorY = gesture.startY;
      }

      int startY = gesture.startY;
      int middleY = HelperUtils.divideOffset(gesture.endY, startY, 2, startY);
      int offset = (gesture.secondY - gesture.firstY) / 2 + gesture.firstY - middleY;
      int delta = this.lastY - offset;
      this.lastY = offset;
      if(delta != 0) {
         this.sendCommandWithFlag(-delta);
      }
   }

   @Override
   public final void onTouchDrag(HoldGesture gesture) {
      this.applyDragDelta(gesture);
   }

   @Override
   public final void onTouchHoldDragEnd(TapGesture gesture) {
      this.applyPanOffset(gesture);
   }

   @Override
   public final void onMouseHoverDragEnd(DragGesture gesture) {
      this.sendViewportPosition(gesture.x, gesture.y);
   }

   @Override
   public final void onMouseDragEnd(HoldGesture gesture) {
      KeyMapper state = this.viewerState;
      state.cursorX = gesture.x;
      state.cursorY = gesture.y;
      InputCommand event = state.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = state.modifierMask();
      event.x = state.cursorX;
      event.y = state.cursorY;
      state.eventDispatcher.matches(event);
   }

   @Override
   public final void startPinch(PinchTracker gesture) {
      this.applyZoomGesture(gesture);
      this.viewerState.keyLayout.settle();
   }

   @Override
   public final void onTouchDragEnd(HoldGesture gesture) {
      this.applyDragDelta(gesture);
      this.viewerState.keyLayout.settle();
   }
}
