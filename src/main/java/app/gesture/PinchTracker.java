/*
 * Recognizes a two-finger pinch and, once it is active, reports its focus to the controller's
 * listener. recognize waits for one finger, then a second, and stores both start points. On later
 * two-finger moves it decides whether the fingers move in opposing directions or one pivots around
 * the other; a match moves to state 5, computes the focus and calls onGestureRecognized. In state
 * 4 moves update the pinch, and lifting one finger or any other event ends it and clears the
 * controller's active mode; reset does the same cleanup.
 */
package app.gesture;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import app.util.HelperUtils;

public final class PinchTracker extends GestureBase {
    public GestureOwner owner;
    /**
     * Positions of the two fingers when the second one landed; all later thresholds are measured
     * from these.
     */
    public int startX1;
    public int startY1;
    public int startX2;
    public int startY2;
    /**
     * Latest positions of both fingers, refreshed by updateFocus.
     */
    public int firstX;
    public int firstY;
    public int secondX;
    public int secondY;
    /**
     * Point the pinch is anchored to, set by updateFocus.
     */
    public int focusX;
    public int focusY;

    @Override
    public final boolean recognize(MotionInput e) {
        final GestureOwner host = owner;
        if (!e.allPointersHaveKind(MotionEvent.TOOL_TYPE_FINGER)) { reset(); return false; }
        final DisplayMetrics dm = e.metrics;
        final Pointer[] pointers = e.pointers;
        switch (state) {
            case 0: {
                if (!e.isAfter(50) && e.isDown() && e.countButtons() == 1)
                    state = 1;
                return true;
            }
            case 1: {
                // Single-finger moves are tolerated while waiting for the second finger.
                if (e.isMove() && e.countButtons() == 1)
                    return true;
                if (e.isDown() && e.countButtons() == 2) {
                    final Pointer p1 = pointers[0];
                    startX1 = p1.x;
                    startY1 = p1.y;
                    final Pointer p2 = pointers[1];
                    startX2 = p2.x;
                    startY2 = p2.y;
                    state = 2;
                    return true;
                }
                state = 0;
                return true;
            }
            case 4: {
                if (e.isMove() && e.countButtons() == 2) {
                    updateFocus(e);
                    host.controller.listener.updatePinch(this);
                    return true;
                }
                // Lifting one finger calls startPinch, clears the active mode and returns to state
                // 1, so a new second finger can begin another pinch.
                if (e.isUp() && e.countButtons() == 1) {
                    final GestureController pinchSlot = host.controller;
                    pinchSlot.listener.startPinch(this);
                    GestureController.setActiveMode(pinchSlot, null);
                    state = 1;
                    return true;
                }
                // Any other event cancels the pinch and returns false, leaving the event
                // unconsumed.
                final GestureController pinchSlot = owner.controller;
                pinchSlot.listener.cancelPinch(this);
                GestureController.setActiveMode(pinchSlot, null);
                state = 0;
                return false;
            }
            case 2:
            case 3:
            case 5: {
                if (!e.isMove() || e.countButtons() != 2) {
                    state = 0;
                    return true;
                }
                final Pointer p1 = pointers[0];
                final float x1 = p1.x;
                final float y1 = p1.y;
                final float dist1 = HelperUtils.distance(x1, y1, startX1, startY1);
                final Pointer p2 = pointers[1];
                final float x2 = p2.x;
                final float y2 = p2.y;
                final float dist2 = HelperUtils.distance(x2, y2, startX2, startY2);
                final float xdpi = dm.xdpi;
                // Thresholds scale with the screen's horizontal density. At 400 xdpi a finger
                // counts as still below 4 pixels of travel and as moving above 20.
                final float threshold = 0.01f * xdpi;
                boolean f1Still = (dist1 < threshold);
                boolean f2Still = (dist2 < threshold);
                if (f1Still && f2Still) return true;
                final float moveThreshold = xdpi * 0.05f;
                if (dist1 > moveThreshold && dist2 > moveThreshold) {
                    // Direction angles are in radians, and their difference is converted to
                    // degrees. Opposite directions, for example 0 and pi, give 180 and go on to
                    // recognition; directions within 90 degrees keep waiting.
                    float angleDelta = Math.abs(HelperUtils.angle(startX1, startY1, x1, y1)
                            - HelperUtils.angle(startX2, startY2, x2, y2)) / 3.1415927f * 180.0f;
                    // pointers moving the same way do not start the gesture
                    if (angleDelta < 90.0f || 270.0f < angleDelta)
                        return true;
                } else {
                    // With one finger still, the other finger must be at least a tenth of xdpi
                    // from the still finger's start, 40 pixels at 400. With neither finger still
                    // and not both past the move threshold, the distance is 0 and the event is
                    // just consumed.
                    final float pivotDist = f1Still ? HelperUtils.distance(startX1, startY1, x2, y2)
                            : f2Still ? HelperUtils.distance(startX2, startY2, x1, y1) : 0.0f;
                    if (pivotDist < dm.xdpi * 0.1f)
                        return true;
                    // In this pivot case, state 2 only advances to 3, so a second qualifying move
                    // is needed before the gesture is recognized.
                    if (state == 2) {
                        state = 3;
                        return true;
                    }
                }
                state = 5;
                updateFocus(e);
                host.controller.onGestureRecognized();
                return true;
            }
            default: state = 0; return true;
        }
    }

    @Override
    public final void reset() {
        // Only state 4 has an active pinch to cancel; every other state just returns to 0.
        if (state == 4) {
            final GestureController pinchSlot = owner.controller;
            pinchSlot.listener.cancelPinch(this);
            GestureController.setActiveMode(pinchSlot, null);
        }
        state = 0;
    }

    public final void updateFocus(MotionInput e) {
        final Pointer[] pointers = e.pointers;
        final Pointer p1 = pointers[0];
        final int x1 = firstX = p1.x;
        final int y1 = firstY = p1.y;
        final Pointer p2 = pointers[1];
        secondX = p2.x;
        secondY = p2.y;
        final float threshold = e.metrics.xdpi * 0.01f;
        // A finger that has stayed within the stillness threshold of its start point becomes the
        // focus, and the first finger is checked first. Otherwise HelperUtils.divideOffset
        // combines both start coordinates with a divisor of 2.
        if (HelperUtils.distance(x1, y1, startX1, startY1) < threshold) {
            focusX = startX1;
            focusY = startY1;
            return;
        }
        if (HelperUtils.distance(secondX, secondY, startX2, startY2) < threshold) {
            focusX = startX2;
            focusY = startY2;
            return;
        }
        // otherwise the focus is derived from both start points
        focusX = HelperUtils.divideOffset(startX2, startX1, 2, startX1);
        focusY = HelperUtils.divideOffset(startY2, startY1, 2, startY1);
    }
}
