/*
 * Recognizes a quick tap followed by a second down some distance away, for mouse, stylus or finger
 * input depending on kind. handleMove records a down, waits for a short release, then within a 300
 * timeout looks for a second down away from the first. A far second down moves to state 4 and a
 * timeout moves to state 3, and both call onGestureRecognized. swipeComplete then hands the result
 * to the listener through releaseUIEvent; after a swipe the end point becomes the next start, so
 * swipes can chain.
 */
package app.gesture;

import android.view.MotionEvent;

public final class SwipeTracker extends GestureState {
    public int startX;
    public int startY;
    public long downTime;
    public int endX;
    public int endY;
    public long endTime;
    public int pointerId;
    public Object owner; // GestureOwner, GestureOwner or GestureOwner depending on kind
    public final int kind; // 0: mouse, 1: stylus, otherwise finger

    public SwipeTracker(int kind) { super(); this.kind = kind; }

    @Override
    public boolean accepts(MotionInput event) {
        switch (kind) {
            case 0, 1 -> {
                // Mouse and stylus trackers also accept hover events; finger trackers defer
                // entirely to the base check.
                if (event.isHoverEnter() || event.isHoverMove() || event.isHoverExit()) return true;
                return super.accepts(event);
            }
            default -> {
                return super.accepts(event);
            }
        }
    }

    @Override
    public final void onTimeout() {
        if (state != 2) {
            state = 0;
            return;
        }
        state = 3;
        notifyListener();
    }

    @Override
    public final boolean recognize(MotionInput e) {
        switch (kind) {
            // A pointer of the wrong tool type resets and leaves the event unconsumed. A matching
            // event is consumed whatever handleMove does with it.
            case 0 -> { if (!e.allPointersHaveKind(MotionEvent.TOOL_TYPE_MOUSE)) { reset(); return false; } else handleMove(e); return true; }
            case 1 -> { if (!e.allPointersHaveKind(MotionEvent.TOOL_TYPE_STYLUS)) { reset(); return false; } else handleMove(e); return true; }
            default -> { if (!e.allPointersHaveKind(MotionEvent.TOOL_TYPE_FINGER)) { reset(); return false; } else handleMove(e); return true; }
        }
    }

    public final boolean handleMove(MotionInput e) {
        switch (state) {
            case 0: {
                if (e.isDown() && e.countButtons() == 1) {
                    // A down within 200 of the last recorded endTime is absorbed: endTime moves
                    // forward and the state stays 0. A rapid series of downs therefore starts
                    // nothing until a gap of 200 appears.
                    if (e.eventTime < endTime + 200)
                        endTime = e.eventTime;
                    else {
                        state = 1;
                        startX = e.getX();
                        startY = e.getY();
                        downTime = e.eventTime;
                        pointerId = e.pointerId;
                    }
                }
                return true;
            }
            case 1: {
                if (e.isMove() && e.countButtons() == 1) {
                    final int distX = Math.abs(e.getX() - startX);
                    final int distY = Math.abs(e.getY() - startY);
                    // Example at 400 xdpi: moves under 60 pixels on both axes are ignored, while a
                    // larger move fails the lift check below and restarts at 0.
                    final int errTolerance = (int)(e.metrics.xdpi * 0.15f);
                    if (distX < errTolerance && distY < errTolerance)
                        return true;
                }
                // The release must come within 500 of the recorded down time.
                if (e.isUp() && e.countButtons() == 0 && e.eventTime < downTime + 500) {
                    state = 2;
                    scheduleTimeout(300);
                    return true;
                }
                state = 0;
                return true;
            }
            case 2: {
                if (e.isDown() && e.countButtons() == 1) {
                    int xDist = Math.abs(e.getX() - startX);
                    int yDist = Math.abs(e.getY() - startY);
                    // The second down must land more than a tenth of xdpi from the start on at
                    // least one axis, 40 pixels at 400; a closer down restarts the sequence.
                    final int errTolerance = (int)(e.metrics.xdpi * 0.1);
                    if (errTolerance < xDist || errTolerance < yDist) {
                        endX = e.getX();
                        endY = e.getY();
                        endTime = e.eventTime;
                        state = 4;
                        notifyListener();
                        return true;
                    }
                }
                state = 0;
                return true;
            }
            default: state = 0; return true;
        }
    }

    public final void swipeComplete() {
        switch (state) {
            case 4 -> {
                releaseUIEvent();
                // After a swipe the end point and time become the new start and the state returns
                // to 1. A release within 500 of endTime can then begin the next swipe.
                startX = endX;
                startY = endY;
                downTime = endTime;
                state = 1;
            }
            case 3 -> {
                // A tap with no second down is delivered, and the sequence ends.
                releaseUIEvent();
                state = 0;
            }
        }
    }

    public final void releaseUIEvent() {
        // The active mode is set to this kind's tracker only while the listener callback runs,
        // then cleared.
        switch (kind) {
            case 0 -> {
                final GestureController controller = ((GestureOwner)owner).controller;
                GestureController.setActiveMode(controller, controller.mouseSwipeTracker);
                controller.listener.onMouseSwipe(this);
                GestureController.setActiveMode(controller, null);
            }
            case 1 -> {
                final GestureController controller = ((GestureOwner)owner).controller;
                GestureController.setActiveMode(controller, controller.stylusSwipeTracker);
                controller.listener.onStylusSwipe(this);
                GestureController.setActiveMode(controller, null);
            }
            default -> {
                final GestureController controller = ((GestureOwner)owner).controller;
                GestureController.setActiveMode(controller, controller.fingerSwipeTracker);
                controller.listener.onFingerSwipe(this);
                GestureController.setActiveMode(controller, null);
            }
        }
    }

    public final void notifyListener() {
        // All three kinds make the same onGestureRecognized call on the owner's controller.
        switch (kind) {
            case 0 -> ((GestureOwner)owner).controller.onGestureRecognized();
            case 1 -> ((GestureOwner)owner).controller.onGestureRecognized();
            default -> ((GestureOwner)owner).controller.onGestureRecognized();
        }
    }
}
