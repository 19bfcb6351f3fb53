/*
 * Tracks one stylus hover drag at a time as a small state machine whose fields persist between
 * callbacks. handlePressDown records pressKind and pressState. For a side-button press it also
 * records the down point and phase and posts a delayed message. It runs at drag start and again
 * whenever the held buttons change. Moves, ends and cancels then read pressState and pressPhase to
 * choose which hook receives the event. The four stylus hover callbacks are final, so a subclass
 * supplies only the hooks; ends and cancels share handlePressPhase.
 */
package com.quamevio.viewer;

import android.os.Handler;
import app.gesture.DragGesture;
import input.KeyboardMode;

/**
 * Sorts stylus hover drags by the buttons held (the drag's pointerTag). The side button alone (2)
 * starts a short press with a 400 ms long-press timer, then moves through start, scrolling or
 * long-press phases. Anything else is handled as a drag.
 */
public abstract class PressGestureDetector extends KeyboardMode implements ViewerDisposable {
    /**
     * Message what posted 400 ms after a side-button down. It is removed when the pointer leaves
     * the tolerance box, the buttons change, or the drag ends or is cancelled.
     */
    private static final int MSG_LONG_PRESS      = 0;

    /**
     * Sub-phase of a side-button press, read only while pressState is STATE_SHORT_PRESS.
     */
    private static final int PHASE_START         = 0;
    private static final int PHASE_SCROLLING     = 1;
    private static final int PHASE_LONG_PRESS    = 2;

    /**
     * STATE_UNKNOWN covers every pointerTag other than 2 and routes events to the plain drag
     * hooks.
     */
    private static final int STATE_UNKNOWN       = 0;
    private static final int STATE_SHORT_PRESS   = 1;

    public int pressState;
    public int pressPhase;
    /**
     * Down point of the current side-button press and the centre of the ±40 tolerance box.
     */
    public int downX;
    public int downY;
    public int pressKind;
    /**
     * Picks onLongPressStart over onPressStart when the pointer leaves the box, and onPressEnd
     * over onPressCommit on a button change. It is reset to false at each press down.
     */
    public boolean moved;

    /**
     * Receives the delayed long-press message through a MessageCallback built on this detector.
     */
    public final Handler longPressHandler = new Handler(new MessageCallback(this, 1));

    @Override
    public final void onStylusHoverDragStart(DragGesture event) {
        handlePressDown(event);
    }

    @Override
    public final void onStylusHoverDrag(DragGesture event) {
        // A change of the buttons held ends the current gesture with its matching end callback, then
        // restarts as a new press.
        boolean differentKind = pressKind != event.pointerTag;
        if (differentKind) {
            if (STATE_UNKNOWN == pressState) {
                onDragEnd(event);
            } else if (STATE_SHORT_PRESS == pressState) {
                if (PHASE_SCROLLING == pressPhase) {
                    onHintCancelAlt(event);
                } else if (PHASE_LONG_PRESS == pressPhase) {
                    onHintCancel(event);
                } else if (PHASE_START == pressPhase) {
                    // The pending message is removed before the end hook runs, so it is not
                    // delivered for a press that has already ended.
                    longPressHandler.removeMessages(MSG_LONG_PRESS);
                    if (moved) onPressEnd(event);
                    else onPressCommit(event);
                }
            }
            // Restarts with the new buttons; a change to the side button alone arms a fresh timer.
            handlePressDown(event);
        } else if (STATE_UNKNOWN == pressState) {
            onDragStart(event);
        } else if (STATE_SHORT_PRESS == pressState) {
            if (PHASE_START == pressPhase) {
                // Example: down at (100, 100), move to (130, 95) gives dx 30 and dy -5, both
                // inside (-40, 40), so nothing happens. A move to (145, 100) gives dx 45, which
                // leaves the box.
                int dx = event.x - downX;
                int dy = event.y - downY;
                // Stay in the start phase while the pointer is within the tap tolerance.
                if (-40 < dx && dx < 40 && -40 < dy && dy < 40) {
                    return;
                }
                longPressHandler.removeMessages(MSG_LONG_PRESS);
                if (moved) {
                    pressPhase = PHASE_LONG_PRESS;
                    onLongPressStart(event);
                } else {
                    pressPhase = PHASE_SCROLLING;
                    onPressStart(event);
                }
            } else if (PHASE_SCROLLING == pressPhase) {
                onScrollCommit(event);
            } else if (PHASE_LONG_PRESS == pressPhase) {
                onScrollStep(event);
            }
        }
    }

    public void onPressStart(DragGesture event) {}

    public abstract void onPressMove(DragGesture event);

    @Override
    public final void onStylusHoverDragEnd(DragGesture event) {
        handlePressPhase(event);
    }

    public abstract void onPressEnd(DragGesture event);

    @Override
    public final void onStylusHoverDragCancel(DragGesture event) {
        handlePressPhase(event);
    }

    /**
     * Entry point for each new press, both at drag start and after a button change; it must run
     * before any move is routed.
     */
    public final void handlePressDown(DragGesture event) {
        pressKind = event.pointerTag;
        // Any tag other than 2 is a plain drag, and onPressMove gets the first event at once.
        if (2 == pressKind) {
            pressState = STATE_SHORT_PRESS;
            downX = event.x;
            downY = event.y;
            pressPhase = PHASE_START;
            moved = false;
            longPressHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, 400);
        } else {
            pressState = STATE_UNKNOWN;
            onPressMove(event);
        }
    }

    /**
     * Shared by end and cancel. It sends the current phase's end hook, only stops the timer if
     * still in the start phase, and ends a plain drag with onDragEnd.
     */
    public final void handlePressPhase(DragGesture event) {
        if (STATE_SHORT_PRESS == pressState) {
            if (PHASE_SCROLLING == pressPhase) {
                onHintCancelAlt(event);
            } else if (PHASE_LONG_PRESS == pressPhase) {
                onHintCancel(event);
            } else if (PHASE_START == pressPhase) {
                longPressHandler.removeMessages(MSG_LONG_PRESS);
            }
        } else if (STATE_UNKNOWN == pressState) {
            onDragEnd(event);
        }
    }

    public abstract void onPressCommit(DragGesture event);

    public void onScrollCommit(DragGesture event) {}

    public void onScrollStep(DragGesture event) {}

    public abstract void onDragStart(DragGesture event);

    public abstract void onDragEnd(DragGesture event);

    public void onLongPressStart(DragGesture event) {}

    public void onHintCancel(DragGesture event) {}

    public void onHintCancelAlt(DragGesture event) {}

    @Override
    public void dispose() {}
}
