/*
 * Tracks a tap made with two fingers: one finger down, a second finger down near it, then both
 * lifted, each step within its own timing window. recognize walks a numbered state from 0 to 4 and
 * falls back to 0 on any step that does not fit, and it returns false on every path. Reaching
 * state 4 schedules a 200 timeout, and onTimeout then reports the gesture to the owner's
 * controller.
 */
package app.gesture;

import android.view.MotionEvent;

public final class DoubleTapTracker extends GestureState {
    public GestureOwner owner;
    public int startX;
    public int startY;
    public int endX;
    public int endY;

    @Override
    public final boolean recognize(MotionInput e) {
        // Any non-finger pointer aborts the sequence through reset.
        if (!e.allPointersHaveKind(MotionEvent.TOOL_TYPE_FINGER)) {
            reset();
            return false;
        }
        long delay;
        switch (state) {
            case 0: {
                if (!e.isAfter(150) && e.isDown() && e.countButtons() == 1)
                    state = 1;
                break;
            }
            case 1: {
                if (!e.isAfter(100) || !e.isDown() || e.countButtons() != 2 || !e.isNear(2.5f)) {
                    state = 0;
                    break;
                }
                // Both pointer positions are captured at the moment the second finger lands.
                final Pointer[] pointers = e.pointers;
                Pointer p1 = pointers[0];
                startX = p1.x;
                startY = p1.y;
                p1 = pointers[1];
                endX = p1.x;
                endY = p1.y;
                state = 2;
                break;
            }
            case 2: {
                delay = e.previousTime;
                // previousTime must fall strictly between 25 and 100, so the values 25 and 100
                // themselves both send the sequence back to 0.
                if (25 >= delay || delay >= 100 || !e.isUp() || e.countButtons() != 1 || !e.isNear(2.5f))
                    state = 0;
                else state = 3;
                break;
            }
            case 3: {
                if (!e.isAfter(50) || !e.isUp() || e.countButtons() != 0 || !e.isNear(2.5f))
                    state = 0;
                else {
                    state = 4;
                    scheduleTimeout(200);
                }
                break;
            }
            default: state = 0;
        }
        return false;
    }

    @Override
    public final void onTimeout() {
        // A timeout in any state other than 4 means the sequence was incomplete, so it restarts.
        if (state != 4) {
            state = 0;
            return;
        }
        state = 5;
        final GestureController doubleTapSlot = owner.controller;
        doubleTapSlot.onGestureRecognized();
    }
}
