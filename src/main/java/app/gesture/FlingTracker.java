/*
 * Runs one of two finger gesture state machines chosen by kind; owner is read as a GestureOwner
 * for kind 0 and as a PanelHost otherwise. Kind 0 matches a tap, a release, then a second touch
 * near the first; a move or a 900 timeout after that touch notifies the controller's listeners and
 * leaves state 6, while state 4 feeds moves until the finger lifts and clears the current tracker.
 * Any other kind matches three fingers landing one by one and lifting one by one; a 200 timeout
 * after the last lift notifies listeners and parks in state 7 until tapComplete delivers the tap
 * to the host.
 */
package app.gesture;

import android.view.MotionEvent;

public final class FlingTracker extends GestureState {
    public Object owner; // GestureOwner or PanelHost depending on kind
    public final int kind;

    public FlingTracker(int kind) { super(); this.kind = kind; }

    @Override
    public final boolean recognize(MotionInput e) { return process(e); }

    @Override
    public final boolean process(MotionInput e) {
        switch (kind) {
            case 0 -> {
                final GestureOwner gestureOwner = (GestureOwner)owner;
                // A non-finger pointer cancels, which in state 4 also clears the controller's
                // current tracker, and leaves the event unconsumed.
                if (!e.allPointersHaveKind(MotionEvent.TOOL_TYPE_FINGER)) { cancel(); return false; }
                long delay;
                final Pointer[] pointers = e.pointers;
                switch (state) {
                    case 0: {
                        // State 0 consumes every event. It advances only on a single-finger down,
                        // and not when isAfter(150) and isNear(0.15f) both hold.
                        if (e.isAfter(150) && e.isNear(0.15f) || !e.isDown() || e.countButtons() != 1)
                            return true;
                        state = 1;
                        return true;
                    }
                    case 1: {
                        delay = e.previousTime;
                        // The first lift must arrive strictly between 25 and 100 after the
                        // previous event, with no finger left down.
                        if (25 < delay && delay < 100 && e.isUp() && e.countButtons() == 0) {
                            state = 2;
                            return true;
                        }
                        state = 0;
                        return true;
                    }
                    case 2: {
                        delay = e.previousTime;
                        // The second touch has a wider window, up to 150, and must be near the
                        // first. The 900 timeout then reports the gesture even if the finger never
                        // moves.
                        if (25 < delay && delay < 150 && e.isNear(0.15f) && e.isDown() && e.countButtons() == 1) {
                            int downX = pointers[0].x;
                            state = 3;
                            scheduleTimeout(900);
                            return true;
                        }
                        state = 0;
                        return true;
                    }
                    case 3: {
                        // A single-finger move before the timeout reports at once and moves to
                        // state 6, so onTimeout then finds a state other than 3 and resets to 0.
                        if (e.isMove() && e.countButtons() == 1) {
                            pointers[0].getClass();
                            pointers[0].getClass();
                            state = 6;
                            gestureOwner.controller.notifyListeners();
                            return true;
                        }
                        state = 0;
                        return true;
                    }
                    case 4: {
                        if (e.isMove() && e.countButtons() == 1) {
                            pointers[0].getClass();
                            pointers[0].getClass();
                            gestureOwner.controller.host.getClass();
                            return true;
                        }
                        // Lifting the last finger ends the gesture and clears the controller's
                        // current tracker. Any other event does the same but returns false, so the
                        // event is not consumed.
                        if (e.isUp() && e.countButtons() == 0) {
                            final GestureController flingSlot = gestureOwner.controller;
                            flingSlot.host.getClass();
                            GestureController.setCurrentGestureTracker(flingSlot, null);
                            state = 0;
                            return true;
                        }
                        final GestureController flingSlot = gestureOwner.controller;
                        flingSlot.host.getClass();
                        GestureController.setCurrentGestureTracker(flingSlot, null);
                        state = 0;
                        return false;
                    }
                    default:
                        state = 0;
                        return true;
                }
            }
            default -> {
                if (!e.allPointersHaveKind(MotionEvent.TOOL_TYPE_FINGER)) { cancel(); return false; }
                switch (state) {
                    case 0 -> {
                        // Each finger must land in order, with exactly one, two, then three
                        // pointers down; any mismatch restarts at state 0.
                        if (!e.isAfter(200) && e.isDown() && e.countButtons() == 1)
                            state = 1;
                    }
                    case 1 -> {
                        if (e.isAfter(200) && e.isDown() && e.countButtons() == 2 && e.isNear(3.5f))
                            state = 2;
                        else state = 0;
                    }
                    case 2 -> {
                        if (e.isAfter(200) && e.isDown() && e.countButtons() == 3 && e.isNear(3.5f))
                            state = 3;
                        else state = 0;
                    }
                    case 3 -> {
                        final long delay = e.previousTime;
                        // The first lift is timed by the previous-event gap, strictly between 20
                        // and 200, instead of by isAfter.
                        if (20 < delay && delay < 200 && e.isUp() && e.countButtons() == 2 && e.isNear(3.5f))
                            state = 4;
                        else state = 0;
                    }
                    case 4 -> {
                        if (e.isAfter(200) && e.isUp() && e.countButtons() == 1 && e.isNear(3.5f))
                            state = 5;
                        else state = 0;
                    }
                    case 5 -> {
                        if (e.isAfter(200) && e.isUp() && e.countButtons() == 0 && e.isNear(3.5f)) {
                            state = 6;
                            // The 200 timeout starts only after all three fingers are lifted;
                            // onTimeout then moves state 6 to 7.
                            scheduleTimeout(200);
                        } else state = 0;
                    }
                    default -> state = 0;
                }
                return true;
            }
        }
    }

    @Override
    public void cancel() {
        switch (kind) {
            case 0 -> {
                // Only state 4 of kind 0 holds the controller's current tracker, so only that
                // state needs it cleared before the base cancel.
                if (state == 4) {
                    final GestureController flingSlot = ((GestureOwner)owner).controller;
                    flingSlot.host.getClass();
                    GestureController.setCurrentGestureTracker(flingSlot, null);
                }
                super.cancel();
            }
            default -> super.cancel();
        }
    }

    @Override
    public final void onTimeout() {
        switch (kind) {
            case 0 -> {
                if (state != 3)
                    state = 0;
                else {
                    state = 6;
                    ((GestureOwner)owner).controller.notifyListeners();
                }
            }
            default -> {
                if (state != 6)
                    state = 0;
                else {
                    state = 7;
                    ((PanelHost)owner).controller.notifyListeners();
                }
            }
        }
    }

    public void tapComplete() {
        // Calls outside state 7 do nothing. The tracker is current only while the host's
        // onThreeFingerTap runs, and state is already back at 0 by then.
        if (state == 7) {
            state = 0;
            final GestureController tapSlot = ((PanelHost)owner).controller;
            GestureController.setCurrentGestureTracker(tapSlot, tapSlot.threeFingerTapTracker);
            tapSlot.host.onThreeFingerTap();
            GestureController.setCurrentGestureTracker(tapSlot, null);
        }
    }
}
