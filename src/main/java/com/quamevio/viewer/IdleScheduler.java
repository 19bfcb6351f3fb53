/*
 * Drives the viewer's zoom from gestures and a five-second idle timer. The constructor queues
 * message 0, and when MessageCallback runs it, the capture's zoomTarget is pushed to the renderer
 * and the viewer is put in mode 2. Tap, press, swipe and stylus gestures cancel that message and
 * zoom around the touch point through applyTransform. Drag and press-move gestures only forward
 * the pointer position through sendScrollPosition. Single-pointer hover of kind 2 cancels or
 * re-arms the timer.
 */
package com.quamevio.viewer;

import android.os.Handler;
import app.gesture.DragGesture;
import app.gesture.GestureRecognizer;
import app.gesture.MotionInput;
import app.gesture.SwipeTracker;
import app.ui2.BiometricCompatUtils;
import wa.BiometricHelper;

public final class IdleScheduler extends PressGestureDetector {
   /**
    * Handler(Callback) binds to the Looper of the constructing thread, so this object must be
    * built on a thread that has one; the action run is chosen by the kind 0 given to
    * MessageCallback, not by message.what.
    */
   public final Handler handler = new Handler(new MessageCallback(this, 0));
   public final KeyMapper viewer;

   public IdleScheduler(KeyMapper viewer) {
      this.viewer = viewer;
      // Arms the idle timer at construction, so the callback runs after 5000 ms unless a gesture
      // removes message 0 first.
      this.handler.sendEmptyMessageDelayed(0, 5000L);
   }

   @Override
   public final void onFingerDoubleTap(GestureRecognizer gesture) {
      // Removing message 0 first keeps the delayed callback from running after this gesture has
      // set its own target.
      this.handler.removeMessages(0);
      this.applyTransform(gesture.x, gesture.y);
   }

   @Override
   public final void onDragStart(DragGesture gesture) {
      this.sendScrollPosition(gesture.x, gesture.y);
   }

   @Override
   public final void onPressCommit(DragGesture gesture) {
      this.handler.removeMessages(0);
      this.applyTransform(gesture.x, gesture.y);
   }

   @Override
   public final void onFingerSwipe(SwipeTracker gesture) {
      this.handler.removeMessages(0);
      this.applyTransform(gesture.startX, gesture.startY);
   }

   @Override
   public final void onStylusDoubleTap(GestureRecognizer gesture) {
      this.handler.removeMessages(0);
      this.applyTransform(gesture.x, gesture.y);
   }

   @Override
   public final void onPressEnd(DragGesture gesture) {
      this.handler.removeMessages(0);
      this.applyTransform(gesture.x, gesture.y);
   }

   @Override
   public final void onStylusSwipe(SwipeTracker gesture) {
      this.handler.removeMessages(0);
      this.applyTransform(gesture.startX, gesture.startY);
   }

   @Override
   public final void onPinchBegin() {
      // Unlike applyTransform, this reapplies the stored zoomTarget as is, without reading the
      // current transform or moving the target.
      this.handler.removeMessages(0);
      KeyMapper viewer = this.viewer;
      BiometricHelper capture = ((JediScreen)viewer.keyLayout.screen).screenCapture;
      if(capture != null) {
         Vector3 transform = (Vector3)capture.zoomTarget;
         ViewSurface surface = (ViewSurface)capture.screen;
         float posX = transform.posX;
         float posY = transform.posY;
         float posZ = transform.posZ;
         OpenGLRenderer renderer = ((JediScreen)surface).renderer;
         renderer.setScreenChanged(true);
         renderer.setTransformation(posX, posY, posZ, true);
      }

      // setMode runs only when the mode actually changes.
      if (2 != viewer.mode) {
         viewer.setMode(2);
      }
   }

   @Override
   public final void onPressMove(DragGesture gesture) {
      this.sendScrollPosition(gesture.x, gesture.y);
   }

   @Override
   public final void onDragEnd(DragGesture gesture) {
      this.sendScrollPosition(gesture.x, gesture.y);
   }

   /**
    * Reads the live transform into capture.current and takes target depth over current depth as
    * the zoom factor. It then moves the target's X and Y with BiometricCompatUtils.lerp of the
    * touch point, the current position and that factor, and pushes X, Y and Z to the renderer.
    */
   public final void applyTransform(float x, float y) {
      KeyMapper viewer = this.viewer;
      BiometricHelper capture = ((JediScreen)viewer.keyLayout.screen).screenCapture;
      if(capture != null) {
         Vector3 current = (Vector3)capture.current;
         capture.readTransform(current);
         Vector3 target = (Vector3)capture.zoomTarget;
         // Example: current.posZ 1.0 and target.posZ 1.5 give 1.5, kept; equal depths of 1.0 give
         // 1.0, below 1.1, so the target becomes 2.0 and the factor 2.0; with both at 4.0 the same
         // branch gives 0.5.
         float factor = target.posZ / current.posZ;
         // zoom to at least 2x around the given point
         if(factor < 1.1D) {
            target.posZ = 2.0F;
            factor = 2.0F / current.posZ;
         }

         float targetX = target.posX = BiometricCompatUtils.lerp(x, current.posX, factor);
         float targetY = target.posY = BiometricCompatUtils.lerp(y, current.posY, factor);
         ViewSurface surface = (ViewSurface)capture.screen;
         float targetZ = target.posZ;
         OpenGLRenderer renderer = ((JediScreen)surface).renderer;
         renderer.setScreenChanged(true);
         renderer.setTransformation(targetX, targetY, targetZ, true);
      }

      if (2 != viewer.mode) {
         viewer.setMode(2);
      }
   }

   /**
    * Truncates the floats to ints and dispatches an action-3 event with only modifierMask as
    * flags; pendingEvent is one shared instance on the viewer, so reset clears fields such as
    * value left by earlier users.
    */
   public final void sendScrollPosition(float x, float y) {
      KeyMapper viewer = this.viewer;
      InputCommand event = viewer.pendingEvent;
      event.reset();
      event.action = 3;
      event.flags = viewer.modifierMask();
      event.x = (int)x;
      event.y = (int)y;
      viewer.eventDispatcher.matches(event);
   }

   @Override
   public final void dispose() {
      // Cancels any queued idle callback so it cannot fire after disposal.
      this.handler.removeMessages(0);
   }

   @Override
   public final void onMotionEvent(MotionInput input) {
      // Only single-pointer input whose pointers are all of kind 2 is handled; hover enter and
      // move cancel the timer, hover exit re-arms the full 5000 ms delay, and anything else is
      // ignored.
      if(input.allPointersHaveKind(2) && input.pointerCount == 1) {
         Handler handler;
         if(!input.isHoverEnter()) {
            if(input.isHoverMove()) {
               handler = this.handler;
               handler.removeMessages(0);
               return;
            }

            if(input.isHoverExit()) {
               handler = this.handler;
               handler.sendEmptyMessageDelayed(0, 5000L);
               return;
            }

            return;
         }

         handler = this.handler;
         handler.removeMessages(0);
      }
   }
}
