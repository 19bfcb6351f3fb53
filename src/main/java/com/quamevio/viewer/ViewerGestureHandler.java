/*
 * Turns recognized gestures into pointer, scroll, pan and zoom actions for the host KeyMapper.
 * Pointer frames reuse the one host.pendingEvent: a frame resets it, sets action 3, builds flags
 * from host.modifierMask() plus 16 or 64 for a held button, copies lastX/lastY and passes it to
 * host.eventDispatcher.matches. Touch and stylus drags instead pan host.keyLayout by increments
 * tracked in lastDx/lastDy, and pinches zoom it by a ratio tracked in scale. The side-button hover
 * path inherited from PressGestureDetector sends vertical scroll values through sendScrollDelta.
 * lastX/lastY hold the last pointer position shared by these paths.
 */
package com.quamevio.viewer;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import app.gesture.DoubleTapTracker;
import app.gesture.DragGesture;
import app.gesture.GestureRecognizer;
import app.gesture.HoldGesture;
import app.gesture.PinchTracker;
import app.gesture.SwipeTracker;
import app.gesture.TapGesture;
import wa.BiometricHelper;
import app.util.HelperUtils;

public final class ViewerGestureHandler extends PressGestureDetector {
    /**
     * Owner whose pendingEvent, eventDispatcher, keyLayout and display members most handlers here
     * read or write.
     */
    public final KeyMapper host;

    /**
     * Zoom ratio already applied in the current pinch. It starts at 0, so onPinchBegin must set it
     * to 1.0 before applyZoom divides by it.
     */
    public float scale;
    /**
     * -1 means no position recorded yet; sendScrollDelta then falls back to the press down point.
     */
    public int lastX = -1;
    public int lastY = -1;
    /**
     * Offset from the down point already applied, so a pan or scroll handles only the increment.
     * The stylus, touch and side-button scroll paths share these fields, and their start handlers
     * zero them.
     */
    public int lastDx;
    public int lastDy;

    public ViewerGestureHandler(final KeyMapper host) {
        this.host = host;
    }

    /**
     * Starts a mouse drag with a frame at the down point rather than the current one. The flags
     * use 64 when isActive() is true and 16 otherwise.
     */
    @Override
    public void onMouseDragStart(HoldGesture event) {
        host.displayControl.setHotSpotType(0);
        lastX = event.downX;
        lastY = event.downY;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        // Frames here always use action 3; only the flags word tells a frame with 16 or 64 apart
        // from one carrying just the modifier mask.
        ev.action = 3;
        boolean extra = event.isActive();
        ev.flags = (extra ? 64 : 16) | host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    @Override
    public void onStylusDragStart(HoldGesture event) {
        lastDx = 0;
        lastDy = 0;
    }

    /**
     * Closes the mouse drag with a modifiers-only frame at the final position, after the 16 or 64
     * frames sent by start and move.
     */
    @Override
    public void onMouseDragEnd(HoldGesture event) {
        lastX = event.x;
        lastY = event.y;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    /**
     * Same increment arithmetic as applyScrollDelta, but without a settle call after the pan.
     */
    @Override
    public void onStylusDrag(HoldGesture event) {
        int dx = event.x - event.downX;
        int dy = event.y - event.downY;
        int ddx = dx - lastDx;
        lastDx = dx;
        int ddy = dy - lastDy;
        lastDy = dy;
        host.keyLayout.panBy(ddx, ddy);
    }

    /**
     * A stylus hold-drag opens with a 16 frame at the down point. Moves send 16 frames at the
     * latest point, and end and cancel share the modifiers-only frame of applyPointerMove.
     */
    @Override
    public void onStylusHoldDragStart(TapGesture event) {
        lastX = event.downX;
        lastY = event.downY;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask() | 16;
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    @Override
    public void onStylusHoldDragEnd(TapGesture event) {
        applyPointerMove(event);
    }

    @Override
    public void onStylusHoldDragCancel(TapGesture event) {
        applyPointerMove(event);
    }

    public void applyPointerMove(final TapGesture event) {
        lastX = event.lastX;
        lastY = event.lastY;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    @Override
    public void onStylusHoldDrag(TapGesture event) {
        lastX = event.lastX;
        lastY = event.lastY;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask() | 16;
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    /**
     * Sends a 64 frame and then a modifiers-only frame at a point HelperUtils.midpoint derives
     * from the tap's start and end coordinates.
     */
    @Override
    public void onTwoFingerTap(DoubleTapTracker event) {
        int midX = HelperUtils.midpoint(event.endX, event.startX, 2, event.startX);
        int midY = HelperUtils.midpoint(event.endY, event.startY, 2, event.startY);
        lastX = midX;
        lastY = midY;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask() | 64;
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    /**
     * Toggles the on-screen keyboard for the surface view; focus is requested first so the view's
     * window token is the target.
     */
    @Override
    public void onThreeFingerTap() {
        View view = ((JediScreen) host.keyLayout.screen).surfaceView;
        // "input_method" is the Context.INPUT_METHOD_SERVICE name.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
        view.requestFocus();
        // Show flag 2 is InputMethodManager.SHOW_FORCED and the hide flags are 0.
        inputMethodManager.toggleSoftInputFromWindow(view.getWindowToken(), 2, 0);
    }

    /**
     * Applies the final increment and then calls settle, as the touch end and touch cancel
     * handlers do.
     */
    @Override
    public void onStylusDragEnd(HoldGesture event) {
        applyScrollDelta(event);
        host.keyLayout.settle();
    }

    /**
     * The pinch start and each update apply the zoom step and then call settle; cancelPinch
     * applies the step only.
     */
    @Override
    public void startPinch(PinchTracker event) {
        applyZoom(event);
        host.keyLayout.settle();
    }

    @Override
    public void onTouchDragEnd(HoldGesture event) {
        applyScrollDelta(event);
        host.keyLayout.settle();
    }

    @Override
    public void onTouchDragCancel(HoldGesture event) {
        applyScrollDelta(event);
        host.keyLayout.settle();
    }

    @Override
    public void onStylusDragCancel(HoldGesture event) {
        applyScrollDelta(event);
    }

    /**
     * Plain drags and mouse hover drags only move the pointer, sending one modifiers-only frame
     * per call.
     */
    @Override
    public void onDragEnd(DragGesture event) {
        moveTo(event.x, event.y);
    }

    @Override
    public void onTouchDragStart(HoldGesture event) {
        lastDx = 0;
        lastDy = 0;
    }

    @Override
    public void onMouseHoverDragEnd(DragGesture event) {
        moveTo(event.x, event.y);
    }

    @Override
    public void onMouseHoverDragStart(DragGesture event) {
        moveTo(event.x, event.y);
    }

    @Override
    public void onMouseHoverDrag(DragGesture event) {
        moveTo(event.x, event.y);
    }

    @Override
    public void onStylusDoubleTap(GestureRecognizer event) {
        sendPointerFrame(event);
    }

    /**
     * Sends two pairs of frames at the click point, each a button frame followed by a
     * modifiers-only one. Button 2 selects 64 and any other button selects 16.
     */
    @Override
    public void onMouseDoubleClick(GestureRecognizer event) {
        lastX = event.x;
        lastY = event.y;
        boolean secondary = event.button == 2;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        int buttons = secondary ? 64 : 16;
        ev.flags = buttons | host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        buttons = secondary ? 64 : 16;
        ev.flags = buttons | host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    @Override
    public void onFingerDoubleTap(GestureRecognizer event) {
        sendPointerFrame(event);
    }

    /**
     * Shared by stylus and finger double taps: two 16 frames, each followed by a modifiers-only
     * frame.
     */
    public void sendPointerFrame(final GestureRecognizer event) {
        lastX = event.x;
        lastY = event.y;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask() | 16;
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask() | 16;
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    /**
     * Frame order is modifiers-only, then 16 or 64 (64 when pointerId is 2), then modifiers-only
     * again, all at the swipe's start point.
     */
    @Override
    public void onMouseSwipe(SwipeTracker event) {
        lastX = event.startX;
        lastY = event.startY;
        boolean secondary = event.pointerId == 2;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        int buttons = secondary ? 64 : 16;
        ev.flags = buttons | host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    @Override
    public void onStylusSwipe(SwipeTracker event) {
        sendPointerDown(event);
    }

    @Override
    public void onFingerSwipe(SwipeTracker event) {
        sendPointerDown(event);
    }

    /**
     * Stylus and finger swipes send one button frame and one modifiers-only frame at the swipe's
     * start point.
     */
    public void sendPointerDown(final SwipeTracker event) {
        lastX = event.startX;
        lastY = event.startY;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        // A pending right click is used once, then cleared.
        ev.flags = host.userInterface.rightClickEnabled
                ? (host.modifierMask() | 64)
                : (host.modifierMask() | 16);
        // Runs after the flags are built, so the 64 choice reflects rightClickEnabled as it was on
        // entry.
        if (host.userInterface.rightClickEnabled) host.userInterface.toggleRightClick();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    @Override
    public void updatePinch(PinchTracker event) {
        applyZoom(event);
        host.keyLayout.settle();
    }

    @Override
    public void cancelPinch(PinchTracker event) {
        applyZoom(event);
    }

    @Override
    public void onTouchDrag(HoldGesture event) {
        applyScrollDelta(event);
        host.keyLayout.settle();
    }

    @Override
    public void onMouseDrag(HoldGesture event) {
        lastX = event.x;
        lastY = event.y;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        boolean extra = event.isActive();
        ev.flags = (extra ? 64 : 16) | host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    /**
     * lastDy is zeroed so the first scroll value is the whole offset from the down point, not a
     * step carried over from an older gesture.
     */
    @Override
    public void onPressStart(DragGesture event) {
        lastDy = 0;
        sendScrollDelta(event);
    }

    /**
     * Hint 7 is sent when the pointer is below its down point (positive dy), and hint 6 otherwise,
     * including dy 0; the scroll value follows.
     */
    @Override
    public void onScrollStep(DragGesture event) {
        if (event.y - event.downY > 0) {
            host.cursorHandler.sendHint(7, event.downX, event.downY);
        } else {
            host.cursorHandler.sendHint(6, event.downX, event.downY);
        }
        sendScrollDelta(event);
    }

    @Override
    public void onLongPressStart(DragGesture event) {
        lastDy = 0;
        sendScrollDelta(event);
    }

    /**
     * Cancels renderer hints before the last scroll value when a scrolling-phase press ends;
     * onHintCancel does the same for the long-press phase.
     */
    @Override
    public void onHintCancelAlt(DragGesture event) {
        ((JediScreen) host.keyLayout.screen).renderer.cancelHints();
        sendScrollDelta(event);
    }

    @Override
    public void onHintCancel(DragGesture event) {
        ((JediScreen) host.keyLayout.screen).renderer.cancelHints();
        sendScrollDelta(event);
    }

    /**
     * A side-button press cut off by a button change reaches resetZoom whether or not moved was
     * set.
     */
    @Override
    public void onPressEnd(DragGesture event) {
        resetZoom();
    }

    /**
     * Same hint choice as onScrollStep, followed by a scroll value.
     */
    @Override
    public void onScrollCommit(DragGesture event) {
        if (event.y - event.downY > 0) {
            host.cursorHandler.sendHint(7, event.downX, event.downY);
        } else {
            host.cursorHandler.sendHint(6, event.downX, event.downY);
        }
        sendScrollDelta(event);
    }

    @Override
    public void onPressCommit(DragGesture event) {
        resetZoom();
    }

    @Override
    public void onPressMove(DragGesture event) {
        moveTo(event.x, event.y);
    }

    @Override
    public void onDragStart(DragGesture event) {
        moveTo(event.x, event.y);
    }

    /**
     * Restores the screen capture helper to its defaultState, then refits the renderer reached
     * through that helper's own screen.
     */
    public void resetZoom() {
        BiometricHelper helper = ((JediScreen) host.keyLayout.screen).screenCapture;
        helper.setState(helper.defaultState);
        ((JediScreen) helper.screen).renderer.fitToScale(true);
        // setMode is called only when the mode differs, so a host already in mode 3 is left
        // untouched.
        if (3 != host.mode) {
            host.setMode(3);
        }
        host.displayControl.setHotSpotType(3);
    }

    /**
     * Records the position and sends one modifiers-only frame there.
     */
    public void moveTo(int x, int y) {
        lastX = x;
        lastY = y;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    /**
     * Example: down at y 100, moves to y 110 then y 125. dy is 10 then 25 and lastDy goes 0, 10,
     * 25, so panBy gets 10 then 15. lastDx/lastDy must be zeroed at drag start.
     */
    public void applyScrollDelta(final HoldGesture event) {
        int dx = event.x - event.downX;
        int dy = event.y - event.downY;
        int ddx = dx - lastDx;
        lastDx = dx;
        int ddy = dy - lastDy;
        lastDy = dy;
        host.keyLayout.panBy(ddx, ddy);
    }

    /**
     * Scroll frames reuse the last pointer position rather than the drag's current point.
     */
    public void sendScrollDelta(final DragGesture event) {
        InputCommand out = host.pendingEvent;
        if (lastX == -1 && lastY == -1) {
            lastX = event.downX;
            lastY = event.downY;
        }
        // Scroll by the vertical distance moved since the previous event.
        int dy = event.y - event.downY;
        // Example: lastDy 0 with the pointer 30 below its down point gives dy 30, ddy -30 and a
        // value of 30; a further move to 45 sends 15. No frame goes out when the offset is
        // unchanged.
        int ddy = lastDy - dy;
        lastDy = dy;
        if (0 != ddy) {
            out.reset();
            out.action = 3;
            out.flags = host.modifierMask();
            out.x = lastX;
            out.y = lastY;
            out.value = -ddy;
            host.eventDispatcher.matches(out);
        }
    }

    public void applyZoom(final PinchTracker event) {
        int fromSpanX = event.startX1;
        int fromSpanY = event.startY1;
        int toSpanX = event.startX2;
        int toSpanY = event.startY2;
        int fromLineX = event.firstX;
        int fromLineY = event.firstY;
        int toLineX = event.secondX;
        int toLineY = event.secondY;
        int focusX = event.focusX;
        int focusY = event.focusY;
        // Ratio of the distance between firstX/firstY and secondX/secondY to the distance between
        // the two start points.
        float bestScale = HelperUtils.distance(fromLineX, fromLineY, toLineX, toLineY)
                / HelperUtils.distance(fromSpanX, fromSpanY, toSpanX, toSpanY);
        // zoomBy receives the change since the last update, so the steps multiply to the total.
        // Example: ratios 1.5 then 2.0 give steps 1.5 then about 1.333, whose product is 2.0.
        float bestStep = bestScale / scale;
        scale = bestScale;
        host.keyLayout.zoomBy(focusX, focusY, bestStep);
    }

    /**
     * Must run before startPinch, so the first step equals the first ratio.
     */
    @Override
    public void onPinchBegin() {
        scale = 1.0f;
    }
}
