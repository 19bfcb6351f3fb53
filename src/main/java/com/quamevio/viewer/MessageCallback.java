/*
 * Routes a Handler message to one of three actions chosen by kind, not by message.what. Kind 0
 * applies the idle zoom for an IdleScheduler target, kind 1 marks a PressGestureDetector as moved,
 * and kind 2 calls handleTimeout on a GestureState. The target must match its kind, or the cast
 * throws ClassCastException.
 */
package com.quamevio.viewer;

import android.os.Handler;
import android.os.Message;
import app.gesture.GestureState;
import wa.BiometricHelper;

public final class MessageCallback implements Handler.Callback {
   public final int kind;
   public final Object target;

   public MessageCallback(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Every path returns false, which lets Handler go on to its own handleMessage after this
    * callback.
    */
   @Override
   public final boolean handleMessage(Message message) {
      switch (this.kind) {
         // Mirrors IdleScheduler.onPinchBegin: the stored zoomTarget is pushed to the renderer
         // unchanged.
         case 0: {
            KeyMapper viewer = ((IdleScheduler) this.target).viewer;
            BiometricHelper capture = ((JediScreen) viewer.keyLayout.screen).screenCapture;
            if (capture != null) {
               Vector3 transform = (Vector3) capture.zoomTarget;
               ViewSurface surface = (ViewSurface) capture.screen;
               float posX = transform.posX;
               float posY = transform.posY;
               float posZ = transform.posZ;
               OpenGLRenderer renderer = ((JediScreen) surface).renderer;
               renderer.setScreenChanged(true);
               renderer.setTransformation(posX, posY, posZ, true);
            }

            if (2 != viewer.mode) {
               viewer.setMode(2);
            }
            return false;
         }
         case 1:
            ((PressGestureDetector) this.target).moved = true;
            break;
         case 2:
            ((GestureState) this.target).handleTimeout();
            break;
         default:
            // The library's own kinds (a snackbar timeout queue) are not built here: nothing
            // creates such a callback, and the message stays unhandled.
            return false;
      }

      return false;
   }
}
