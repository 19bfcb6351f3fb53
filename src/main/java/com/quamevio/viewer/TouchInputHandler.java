/*
 * Turns touch, stylus and mouse gesture callbacks into pointer commands for a remote session. Each
 * handler updates the session's cursor, fills the session's shared pendingEvent and hands it to
 * the event dispatcher. The event is filled with action 3, the modifier mask plus a button bit
 * (0x10 left, 0x20 middle, 0x40 right) and coordinates. A press is a command with the button bit
 * set and a release is the same command without it, so a click is two commands and a double click
 * is four. Gestures that start on the precision control have their points mapped by the renderer,
 * while other gestures use raw touch points. Pan and pinch gestures move or zoom the key layout
 * instead, and depend on the begin handlers (beginPan, onDragBegin, onPinchBegin,
 * onTwoFingerScrollStart) to reset the fields that later steps compare against.
 */
package com.quamevio.viewer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.dispatch2.TaggedWrapper;
import app.gesture.DoubleTapTracker;
import app.gesture.DragGesture;
import app.gesture.GestureRecognizer;
import app.gesture.HoldGesture;
import app.gesture.PinchTracker;
import app.gesture.PressGesture;
import app.gesture.RotateTracker;
import app.gesture.ScrollGesture;
import app.gesture.SwipeTracker;
import app.gesture.TapGesture;
import input.KeyboardMode;
import app.util.HelperUtils;

/**
 * Turns touch gestures into pointer input commands for the session
 * held by KeyMapper.
 */
public final class TouchInputHandler extends KeyboardMode
                              implements ViewerDisposable {

    /** Current pinch zoom scale, reset to 1 when a pinch begins. */
    public float zoomScale;

    /**
     * Previous pan offsets of the active gesture; each step diffs
     * against these. scrollOffsetY also tracks the two-finger wheel
     * scroll position.
     */
    public int scrollOffsetX;
    public int scrollOffsetY;

    /**
     * Target of the active pan: 0 pans the layout, 1 moves the
     * cursor through the precision control.
     */
    public int pressState;

    /**
     * Target of the active drag: 0 the live screen, 1 the precision
     * control overlay.
     */
    public int dragMode;

    /**
     * Session whose cursor, pending event, dispatcher, layout and display control the handlers
     * read and write; every command reuses its single pendingEvent, which is reset before each
     * fill and dispatched at once.
     */
    public final KeyMapper session;

    /**
     * Only stores the session, so zoomScale starts at 0; onPinchBegin must run before the first
     * onPinchZoom, or the delta divides by zero.
     */
    public TouchInputHandler(KeyMapper session) {
        this.session = session;
    }

    @Override
    public final void onFingerDoubleTap(GestureRecognizer tap) {
        // A finger double tap gives the same left double click as a stylus double tap.
        sendPointerAt(tap);
    }

    @Override
    public final void onScroll(ScrollGesture sctl) {
        // Each scroll step becomes 15 wheel units, so 2 steps send a value of 30 at the current
        // cursor.
        sendScrollDelta(sctl.steps * 15);
    }

    /**
     * Moves the cursor to the touch point (unless the precision
     * control was hit) and sends a left-button double click.
     */
    public final void sendPointerAt(GestureRecognizer tapCtl) {
        KeyMapper s = session;
        InputCommand event = s.pendingEvent;
        s.displayControl.setHotSpotType(1);
        // A hit test result of 0 means the tap missed the precision control, so the cursor jumps
        // to the tap; on a hit the cursor stays where it was and the double click lands there.
        if (((JediScreen) s.keyLayout.screen).
            renderer.precisionControlHitTest(
                tapCtl.x, tapCtl.y) == 0) {
            s.cursorX = tapCtl.x;
            s.cursorY = tapCtl.y;
        }
        // The cursor hint 4 goes out before the clicks; handleSwipe sends 3 or 5 for its single
        // clicks.
        s.cursorHandler.sendHint(4, s.cursorX, s.cursorY);
        event.reset();
        // The four commands below are down, up, down, up with the left bit, all at the same point,
        // forming one double click.
        event.action = 3;
        event.flags = s.modifierMask() | 0x10;
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask() | 0x10;
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
    }

    @Override
    public final void onMouseSwipe(SwipeTracker ctl) {
        KeyMapper s = session;
        TaggedWrapper dc = s.displayControl;
        dc.setHotSpotType(0);
        // The cursor goes to the swipe's start point, and a buttonless command is sent first so
        // the press lands at that position.
        s.cursorX = ctl.startX;
        s.cursorY = ctl.startY;
        // Move to position of press
        InputCommand event = s.pendingEvent;
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        // button down
        int kc = ctl.pointerId;
        int fn;
        // Button ids 1, 4 and 2 map to bits 16, 32 and 64; any other id gives 0, so the press
        // carries no button and the sequence is only moves.
        if (kc == 1) {
            fn = 16; // left button
        } else if (kc == 4) {
            fn = 32; // middle button
        } else if (kc == 2) {
            fn = 64; // right button
        } else {
            fn = 0;
        }
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask() | fn;
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        // button up
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
    }

    // --- Select begin handler -------------------------------------

    public final void onDragBegin(TapGesture selectCtl) {
        KeyMapper s = session;
        InputCommand event = s.pendingEvent;
        s.displayControl.setHotSpotType(1);
        // Decide whether the drag starts on the precision control
        if (((JediScreen) s.keyLayout.screen).
            renderer.precisionControlHitTest(
                selectCtl.downX, selectCtl.downY) == 0) {
            // dragMode is fixed here for the whole drag. onStylusHoldDrag and onDragRelease read
            // it, so this must run first or they use whatever mode the previous drag left.
            dragMode = 0;
        } else {
            dragMode = 1;
        }
        switch (dragMode) {
        case 0:
            s.cursorX = selectCtl.downX;
            s.cursorY = selectCtl.downY;
            // button down
            event.reset();
            event.action = 3;
            event.flags = s.modifierMask() | 0x10;
            event.x = s.cursorX;
            event.y = s.cursorY;
            s.eventDispatcher.matches(event);
            break;
        case 1: {
            // On the precision control the renderer maps the touch point to a cursor position
            // instead of placing the cursor under the finger.
            int cx = ((JediScreen) s.keyLayout.screen).
                renderer.adjustPrecisionControlToCursorPosX(
                    selectCtl.downX);
            int cy = ((JediScreen) s.keyLayout.screen).
                renderer.adjustPrecisionControlToCursorPosY(
                    selectCtl.downY);
            s.cursorX = cx;
            s.cursorY = cy;
            // button down
            event.reset();
            event.action = 3;
            event.flags = s.modifierMask() | 0x10;
            event.x = s.cursorX;
            event.y = s.cursorY;
            s.eventDispatcher.matches(event);
        }
            break;
        default:
            break;
        }
    }

    // --- Select extend handler ------------------------------------

    @Override
    public final void onTwoFingerTap(DoubleTapTracker dblCtl) {
        // Right click at the midpoint between both touch points
        int dx1 = dblCtl.endX;
        int dy1 = dblCtl.startX;
        // X is combined from endX and startX (held in dx1 and dy1) and Y from endY and startY,
        // each by HelperUtils.divideOffset with 2; no hot spot change is made here.
        int dx2 = HelperUtils.divideOffset(
            dx1, dy1, 2, dy1);
        int dy2 = dblCtl.endY;
        int dx3 = dblCtl.startY;
        int dy3 = HelperUtils.divideOffset(
            dy2, dx3, 2, dx3);
        KeyMapper s = session;
        s.cursorX = dx2;
        s.cursorY = dy3;
        // Right button press and release
        InputCommand event = s.pendingEvent;
        // The right bit 0x40 is pressed and then released at the computed point.
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask() | 0x40;
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
    }

    // --- Pan extend handler ---------------------------------------

    public final void onStylusHoldDrag(TapGesture selectCtl) {
        KeyMapper s = session;
        InputCommand event = s.pendingEvent;
        // Move mouse to position
        switch (dragMode) {
        case 0:
            s.cursorX = selectCtl.lastX;
            s.cursorY = selectCtl.lastY;
            // button down
            event.reset();
            event.action = 3;
            event.flags = s.modifierMask() | 0x10;
            event.x = s.cursorX;
            event.y = s.cursorY;
            s.eventDispatcher.matches(event);
            break;
        case 1: {
            int cx = ((JediScreen) s.keyLayout.screen).
                renderer.adjustPrecisionControlToCursorPosX(
                    selectCtl.lastX);
            int cy = ((JediScreen) s.keyLayout.screen).
                renderer.adjustPrecisionControlToCursorPosY(
                    selectCtl.lastY);
            s.cursorX = cx;
            s.cursorY = cy;
            // button down
            event.reset();
            event.action = 3;
            event.flags = s.modifierMask() | 0x10;
            event.x = s.cursorX;
            event.y = s.cursorY;
            s.eventDispatcher.matches(event);
        }
            break;
        default:
            break;
        }
    }

    // --- Pinch begin handler --------------------------------------

    @Override
    public final void onPinchBegin() {
        session.displayControl.setHotSpotType(1);
        // Resetting to 1 makes the first onPinchZoom delta equal the whole ratio since the pinch
        // began.
        zoomScale = 1.0F;
    }

    @Override
    public final void onMouseDragEnd(HoldGesture milCtl) {
        KeyMapper s = session;
        // Moves to the hold point and sends a buttonless command, ending the press begun by
        // onMouseDragStart and kept by onMouseDrag.
        s.cursorX = milCtl.x;
        s.cursorY = milCtl.y;
        InputCommand event = s.pendingEvent;
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
    }

    @Override
    public final void onTouchHoldDragStart(TapGesture selectCtl) {
        // Touch hold drags share the stylus path, so both choose dragMode the same way.
        onDragBegin(selectCtl);
    }

    @Override
    public final void onStylusDragCancel(HoldGesture panCtl) {
        endPan(panCtl);
    }

    // --- Layout pan step ------------------------------------------

    public final void scrollBy(HoldGesture swipeCtl) {
        // Compute finger move distance from down position
        int mvx = swipeCtl.x - swipeCtl.downX;
        int mvy = swipeCtl.y - swipeCtl.downY;
        // Compute finger move delta from previous position
        int dx = mvx - scrollOffsetX;
        // Movement is kept as the total distance from the down point, and the step is its change
        // since the last call. Down at (100,100), then (110,105), gives total (10,5) and step
        // (10,5); then (115,105) gives total (15,5) and step (5,0). beginPan zeroes the offsets so
        // the first step counts from the down point.
        int dy = mvy - scrollOffsetY;
        // Update previous position
        scrollOffsetX = mvx;
        scrollOffsetY = mvy;
        // Pan display
        session.keyLayout.panBy(dx, dy);
    }

    @Override
    public final void onTouchHoldDrag(TapGesture selectCtl) {
        onStylusHoldDrag(selectCtl);
    }

    @Override
    public final void onTouchHoldDragEnd(TapGesture selectCtl) {
        onDragRelease(selectCtl);
    }

    @Override
    public final void onStylusSwipe(SwipeTracker swipeCtl) {
        // Stylus swipes click exactly as finger swipes do.
        handleSwipe(swipeCtl);
    }

    @Override
    public final void onTouchDrag(HoldGesture panCtl) {
        // Touch drags follow the pressState chosen by beginPan.
        onPanMove(panCtl);
    }

    // --- Wheel swipe handler --------------------------------------

    @Override
    public final void updateRotate(RotateTracker scrollCtl) {
        KeyMapper s = session;
        // Check for use of scroll swipe without initial
        // mouse position (used on keyboard)
        if (s.cursorX == -1 && s.cursorY == -1) {
            // When both coordinates are -1, the cursor is placed at the swipe's start point before
            // any wheel command, so the events carry a position.
            s.cursorX = scrollCtl.startX;
            s.cursorY = scrollCtl.startY;
        }
        // Get y touch coordinates
        int y1 = scrollCtl.startY;
        int y2 = scrollCtl.endY;
        int y3 = scrollCtl.firstY;
        int y4 = scrollCtl.secondY;
        // Compute y position of scroll swipe
        int yposScroll = HelperUtils.divideOffset(
            y2, y1, 2, y1);
        // Compute swipe update
        int yposUpdate = (y4 - y3) / 2 + y3;
        // Check for y update
        int dy = scrollOffsetY - (yposUpdate - yposScroll);
        // scrollOffsetY holds the last offset of the current point from the reference point. dy is
        // old minus new, so the wheel gets the change: an offset going from 0 to 8 gives dy of -8
        // and sends 8. A zero change sends nothing.
        scrollOffsetY = yposUpdate - yposScroll;
        if (dy != 0) {
            // Scroll mouse wheel event
            sendScrollDelta(-dy);
        }
    }

    @Override
    public final void updatePinch(PinchTracker zoomCtl) {
        // Each pinch update applies one zoom step without settling; startPinch and cancelPinch
        // also call settle.
        onPinchZoom(zoomCtl);
    }

    @Override
    public final void onTouchDragCancel(HoldGesture panCtl) {
        // A cancelled drag is treated as an end, with a final pan step and settle.
        endPan(panCtl);
    }

    public final void onDragRelease(TapGesture selectCtl) {
        KeyMapper s = session;
        InputCommand event = s.pendingEvent;
        // Move mouse to position
        switch (dragMode) {
        case 0:
            s.cursorX = selectCtl.lastX;
            s.cursorY = selectCtl.lastY;
            // button up
            event.reset();
            event.action = 3;
            event.flags = s.modifierMask();
            event.x = s.cursorX;
            event.y = s.cursorY;
            s.eventDispatcher.matches(event);
            break;
        case 1: {
            int cx = ((JediScreen) s.keyLayout.screen).
                renderer.adjustPrecisionControlToCursorPosX(
                    selectCtl.lastX);
            int cy = ((JediScreen) s.keyLayout.screen).
                renderer.adjustPrecisionControlToCursorPosY(
                    selectCtl.lastY);
            s.cursorX = cx;
            s.cursorY = cy;
            // button up
            event.reset();
            event.action = 3;
            event.flags = s.modifierMask();
            event.x = s.cursorX;
            event.y = s.cursorY;
            s.eventDispatcher.matches(event);
        }
            break;
        default:
            break;
        }
    }

    @Override
    public final void onMouseDragStart(HoldGesture m) {
        KeyMapper s = session;
        s.displayControl.setHotSpotType(0);
        s.cursorX = m.downX;
        s.cursorY = m.downY;
        InputCommand event = s.pendingEvent;
        event.reset();
        event.action = 3;
        // isActive selects the right bit 0x40, otherwise left 0x10; onMouseDrag makes the same
        // choice each step, so the held button stays consistent.
        event.flags = s.modifierMask() |
            ((m.isActive()) ? 0x40 : 0x10);
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
    }

    // --- Click handler --------------------------------------------

    public final void handleSwipe(SwipeTracker swipeCtl) {
        KeyMapper s = session;
        InputCommand event = s.pendingEvent;
        s.displayControl.setHotSpotType(1);
        // Get touch coordinates
        int x1 = swipeCtl.startX;
        int y1 = swipeCtl.startY;
        // A hit result of 0 is outside the control; 2 selects a right click below; other nonzero
        // results click left at the renderer's cursor.
        int rptype = ((JediScreen) s.keyLayout.screen).
            renderer.precisionControlHitTest(x1, y1);
        // Outside the control the cursor jumps to the touch and a move is sent before the click.
        if (rptype == 0) {
            s.cursorX = x1;
            s.cursorY = y1;
            event.reset();
            event.action = 3;
            event.flags = s.modifierMask();
            event.x = s.cursorX;
            event.y = s.cursorY;
            s.eventDispatcher.matches(event);
        }
        // Fetch cursor coordinates before press
        s.cursorX = ((JediScreen) s.keyLayout.screen).
            renderer.getUpdatedCursorPosX();
        // Whichever branch ran, the click position is read back from the renderer, so a touch on
        // the control clicks where the renderer reports the cursor.
        s.cursorY = ((JediScreen) s.keyLayout.screen).
            renderer.getUpdatedCursorPosY();
        // Toggle right click state
        boolean isRightClick = false;
        // When right click mode is enabled, it is toggled as it is used for this click; otherwise
        // only a hit result of 2 selects the right button.
        if (s.userInterface.rightClickEnabled) {
            s.userInterface.toggleRightClick();
            isRightClick = true;
        } else if (rptype == 2) {
            isRightClick = true;
        }
        // Set cursor token
        int ct = (isRightClick) ? 5 : 3;
        // Cursor hint 5 marks a right click and 3 a left click.
        s.cursorHandler.sendHint(ct, s.cursorX, s.cursorY);
        // Mouse press event
        int pt = (isRightClick) ? 64 : 16;
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask() | pt;
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        // Release button event
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        return;
    }

    @Override
    public final void onFingerSwipe(SwipeTracker ctl) {
        // Finger swipes and stylus swipes share this click path.
        handleSwipe(ctl);
    }

    @Override
    public final void onMouseDrag(HoldGesture m) {
        KeyMapper s = session;
        // Each step resends the button chosen by isActive at the new point; the release comes from
        // onMouseDragEnd.
        s.cursorX = m.x;
        s.cursorY = m.y;
        InputCommand event = s.pendingEvent;
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask() |
            ((m.isActive()) ? 0x40 : 0x10);
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
    }

    @Override
    public final void startPinch(PinchTracker zoomCtl) {
        onPinchZoom(zoomCtl);
        // Applies the step and then settles the layout, as cancelPinch does.
        session.keyLayout.settle();
    }

    @Override
    public final void onTouchDragEnd(HoldGesture panCtl) {
        endPan(panCtl);
    }

    @Override
    public final void onTouchHoldDragCancel(TapGesture selectCtl) {
        // A cancelled hold drag still sends the button release, the same as a normal end.
        onDragRelease(selectCtl);
    }

    @Override
    public final void onMouseHoverDrag(DragGesture dragCtl) {
        // Hover moves carry no button bits.
        moveCursorTo(dragCtl.x, dragCtl.y);
    }

    @Override
    public final void onMouseHoverDragEnd(DragGesture dragCtl) {
        moveCursorTo(dragCtl.x, dragCtl.y);
    }

    @Override
    public final void onMouseHoverDragStart(DragGesture sctl) {
        // A hover start sets mouse hot spot 0, as the other mouse handlers do.
        session.displayControl.setHotSpotType(0);
        moveCursorTo(sctl.x, sctl.y);
    }

    @Override
    public final void onStylusDoubleTap(GestureRecognizer m) {
        sendPointerAt(m);
    }

    @Override
    public final void onTouchPress(PressGesture kctl, int keyType) {
        // Touch and stylus presses share handlePressState.
        handlePressState(kctl, keyType);
    }

    @Override
    public final void onStylusPress(PressGesture kctl,
                             int keyType) {
        handlePressState(kctl, keyType);
    }

    @Override
    public final void onThreeFingerTap() {
        session.displayControl.setHotSpotType(1);
        View view = ((JediScreen)
            session.keyLayout.screen).surfaceView;
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager)
            context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The surface view takes focus first, so the soft keyboard toggled for its window token
        // targets it; SHOW_FORCED keeps the keyboard up until it is toggled or hidden explicitly.
        view.requestFocus();
        imm.toggleSoftInputFromWindow(view.getWindowToken(),
            InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public final void onTouchDragStart(HoldGesture panCtl) {
        // Touch and stylus drags both start through beginPan.
        beginPan(panCtl);
    }

    @Override
    public final void onStylusDragStart(HoldGesture panCtl) {
        beginPan(panCtl);
    }

    @Override
    public final void onStylusDrag(HoldGesture panCtl) {
        onPanMove(panCtl);
    }

    @Override
    public final void onStylusHoldDragStart(TapGesture pressCtl) {
        onDragBegin(pressCtl);
    }

    @Override
    public final void onStylusHoldDragEnd(TapGesture selectCtl) {
        onDragRelease(selectCtl);
    }

    /**
     * This handler registers no listeners or resources of its own, so dispose has nothing to undo.
     */
    @Override
    public final void dispose() {
        // Nothing to release.
    }

    // --- Zoom step handler ----------------------------------------

    public final void onPinchZoom(PinchTracker zoomCtl) {
        // The first four values are the fingers at pinch start, the next four are the fingers now,
        // and the focus point is the zoom centre.
        int x1 = zoomCtl.startX1;
        int y1 = zoomCtl.startY1;
        int x2 = zoomCtl.startX2;
        int y2 = zoomCtl.startY2;
        int x3 = zoomCtl.firstX;
        int y3 = zoomCtl.firstY;
        int x4 = zoomCtl.secondX;
        int y4 = zoomCtl.secondY;
        int x5 = zoomCtl.focusX;
        int y5 = zoomCtl.focusY;
        // Ratio of the current finger distance to the start distance
        float newScale = HelperUtils.distance(x3, y3, x4, y4)
            / HelperUtils.distance(x1, y1, x2, y2);
        // newScale is the total ratio since the pinch began, and deltaScale is the part not yet
        // applied. A start spread of 100 and a current spread of 150 give 1.5; if zoomScale was
        // 1.2, zoomBy gets 1.25, and 1.2 times 1.25 brings the layout to 1.5.
        float deltaScale = newScale / zoomScale;
        zoomScale = newScale;
        session.keyLayout.zoomBy(x5, y5, deltaScale);
    }

    public final void moveCursorTo(int x, int y) {
        KeyMapper s = session;
        // Used by hover drags and precision control pans; the command carries no button bits.
        s.cursorX = x;
        s.cursorY = y;
        InputCommand event = s.pendingEvent;
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
    }

    @Override
    public final void onStylusHoldDragCancel(TapGesture tfc) {
        onDragRelease(tfc);
    }

    public final void sendScrollDelta(int deltaY) {
        KeyMapper s = session;
        InputCommand event = s.pendingEvent;
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        // The wheel amount goes in value with its sign unchanged, and flags carry no button bits.
        event.value = deltaY;
        s.eventDispatcher.matches(event);
    }

    /**
     * State 1 presses the left button at the down position (unless
     * the precision control was hit), state 3 restores the hot spot.
     */
    public final void handlePressState(PressGesture kctl, int keyType) {
        KeyMapper s = session;
        InputCommand event = s.pendingEvent;
        // The cursor is first set from the renderer, so keyType 3 and unknown types leave it at
        // the renderer's position, as does a press on the control.
        s.cursorX = ((JediScreen) s.keyLayout.screen).
            renderer.getUpdatedCursorPosX();
        s.cursorY = ((JediScreen) s.keyLayout.screen).
            renderer.getUpdatedCursorPosY();
        switch (keyType) {
        case 1:
            // Move cursor to the pressed down position
            int x1 = kctl.downX;
            int y1 = kctl.downY;
            if (((JediScreen) s.keyLayout.screen).
                renderer.precisionControlHitTest(x1, y1) == 0) {
                s.cursorX = x1;
                s.cursorY = y1;
            }
            // Hot spot 2 marks the press in progress; keyType 3 restores 1. No release is sent
            // from this method.
            s.displayControl.setHotSpotType(2);
            // Button down
            event.reset();
            event.action = 3;
            event.flags = s.modifierMask() | 0x10;
            event.x = s.cursorX;
            event.y = s.cursorY;
            s.eventDispatcher.matches(event);
            break;
        case 3:
            s.displayControl.setHotSpotType(1);
            break;
        default:
            break;
        }
    }

    public final void onPanMove(HoldGesture panCtl) {
        // pressState comes from beginPan: 0 pans the layout, 1 moves the cursor; any other value
        // does nothing.
        switch (pressState) {
        case 0:
            // Pan the layout
            scrollBy(panCtl);
            break;
        case 1: {
            // Move mouse to position
            KeyMapper s = session;
            int cx = ((JediScreen) s.keyLayout.screen).
                renderer.adjustPrecisionControlToCursorPosX(
                    panCtl.x);
            int cy = ((JediScreen) s.keyLayout.screen).
                renderer.adjustPrecisionControlToCursorPosY(
                    panCtl.y);
            // In mode 1 each finger point is mapped and sent as a buttonless move, and the scroll
            // offsets are not used.
            moveCursorTo(cx, cy);
        }
            break;
        default:
            break;
        }
    }

    @Override
    public final void cancelPinch(PinchTracker zoomCtl) {
        onPinchZoom(zoomCtl);
        session.keyLayout.settle();
    }

    @Override
    public final void onStylusDragEnd(HoldGesture swipeCtl) {
        endPan(swipeCtl);
    }

    public final void beginPan(HoldGesture panCtl) {
        KeyMapper s = session;
        s.displayControl.setHotSpotType(1);
        // Zeroing the offsets lets scrollBy measure the first step from the down point; the wheel
        // scroll shares scrollOffsetY, so it is reset here too.
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        if (((JediScreen) s.keyLayout.screen).
            renderer.precisionControlHitTest(
                panCtl.downX, panCtl.downY) == 0) {
            pressState = 0;
            return;
        }
        pressState = 1;
    }

    public final void endPan(HoldGesture panCtl) {
        // Only layout pans get a final step and settle. Cursor-mode pans end with no command,
        // since each move already sent the position.
        if (pressState != 0) {
            return;
        }
        scrollBy(panCtl);
        session.keyLayout.settle();
    }

    @Override
    public final void onLongTap() {
        KeyMapper s = session;
        // Sends a buttonless command at the current cursor without moving it.
        s.displayControl.setHotSpotType(1);
        InputCommand event = s.pendingEvent;
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
    }

    /**
     * Moves the cursor to the touch point and double clicks with the
     * gesture's button.
     */
    @Override
    public final void onMouseDoubleClick(GestureRecognizer ctl) {
        KeyMapper s = session;
        s.displayControl.setHotSpotType(0);
        s.cursorX = ctl.x;
        s.cursorY = ctl.y;
        InputCommand event = s.pendingEvent;
        // Uses the same button mapping as onMouseSwipe; an unknown button makes all four commands
        // carry only the modifier mask.
        int kc = ctl.button;
        int fn;
        if (kc == 1) {
            fn = 16; // left button
        } else if (kc == 4) {
            fn = 32; // middle button
        } else if (kc == 2) {
            fn = 64; // right button
        } else {
            fn = 0;
        }
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask() | fn;
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        event.reset();
        event.action = 3;
        event.flags = fn | s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
        event.reset();
        event.action = 3;
        event.flags = s.modifierMask();
        event.x = s.cursorX;
        event.y = s.cursorY;
        s.eventDispatcher.matches(event);
    }

    @Override
    public final void onTwoFingerScrollStart() {
        session.displayControl.setHotSpotType(1);
        // Zeroing the offset makes updateRotate's first step measure from this gesture's reference
        // point; scrollOffsetX is left alone because the wheel scroll is vertical only.
        scrollOffsetY = 0;
    }
}
