/*
 * Recognizes two fingers placed close together that then slide in about the same direction, and
 * reports the slide to the controller's listener once it is active. recognize advances through a
 * state number. It stores both start points when the second finger lands and both current Y values
 * once the gesture is recognized. State 3 streams updateRotate calls until a lift or another event
 * clears the controller's active mode, and reset applies the same cleanup.
 */
package app.gesture;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import app.util.HelperUtils;

public final class RotateTracker extends GestureBase {
    public GestureOwner owner;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    /**
     * Latest Y positions of the first and second finger, read by the listener through
     * updateRotate.
     */
    public int firstY;
    public int secondY;

    @Override
    public final boolean recognize(MotionInput e) {
        final GestureOwner listHost = owner;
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
                // Single-finger moves keep the sequence waiting only while isAfter(1200) holds;
                // otherwise it restarts.
                if (e.isAfter(1200) && e.isMove() && e.countButtons() == 1)
                    return true;
                if (e.isAfter(1200) && e.isDown() && e.countButtons() == 2) {
                    Pointer p1 = pointers[0];
                    int x1 = p1.x, y1 = p1.y;
                    Pointer p2 = pointers[1];
                    int x2 = p2.x, y2 = p2.y;
                    // The fingers must land within 2.5 times xdpi of each other, 1000 pixels at
                    // 400 xdpi, or the sequence restarts.
                    if (HelperUtils.distance(x1, y1, x2, y2) < dm.xdpi * 2.5f) {
                        startX = x1;
                        startY = y1;
                        endX = x2;
                        endY = y2;
                        state = 2;
                        return true;
                    }
                }
                state = 0;
                return true;
            }
            case 2:
            case 4: {
                if (!e.isMove() || e.countButtons() != 2) {
                    state = 0;
                    return true;
                }
                float threshold = dm.xdpi * 0.01f;
                Pointer p1 = pointers[0];
                float x1 = p1.x, y1 = p1.y;
                // Both fingers must have moved at least a hundredth of xdpi from their start
                // points. Until then the event is consumed and the state is kept.
                if (!(HelperUtils.distance(x1, y1, startX, startY) < threshold)) {
                    Pointer p2 = pointers[1];
                    float x2 = p2.x, y2 = p2.y;
                    if (!(HelperUtils.distance(x2, y2, endX, endY) < threshold)) {
                        float startDist = HelperUtils.distance(startX, startY, endX, endY);
                        // the pointers must keep their spacing and move in about the same direction
                        if (!(Math.abs(HelperUtils.distance(x1, y1, x2, y2) - startDist) > dm.xdpi * 0.75f)
                                && !(Math.abs(HelperUtils.angle(startX, startY, x1, y1)
                                        - HelperUtils.angle(endX, endY, x2, y2)) / 3.1415927f * 180.0f > 20.0f)) {
                            // Example at 400 xdpi: if the finger spacing changed by at most 300
                            // pixels and the two directions differ by at most 20 degrees, the
                            // gesture is recognized.
                            state = 4;
                            firstY = pointers[0].y;
                            secondY = pointers[1].y;
                            listHost.controller.onGestureRecognized();
                            return true;
                        }
                    }
                }
                return true;
            }
            case 3: {
                if (e.isMove() && e.countButtons() == 2) {
                    firstY = pointers[0].y;
                    secondY = pointers[1].y;
                    listHost.controller.listener.updateRotate(this);
                    return true;
                }
                // Any lift ends the rotation. An event that is neither a two-finger move nor a
                // lift also ends it, but returns false.
                if (e.isUp()) {
                    final GestureController rotateSlot = listHost.controller;
                    rotateSlot.listener.getClass();
                    GestureController.setActiveMode(rotateSlot, null);
                    state = 0;
                    return true;
                }
                final GestureController rotateSlot = owner.controller;
                rotateSlot.listener.getClass();
                GestureController.setActiveMode(rotateSlot, null);
                state = 0;
                return false;
            }
            default: state = 0; return true;
        }
    }

    @Override
    public final void reset() {
        // Only state 3 holds the controller's active mode, so only that state needs clearing.
        if (state == 3) {
            final GestureController rotateSlot = owner.controller;
            rotateSlot.listener.getClass();
            GestureController.setActiveMode(rotateSlot, null);
        }
        state = 0;
    }
}
