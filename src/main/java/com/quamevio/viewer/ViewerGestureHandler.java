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
import input.GeometryUtils;
import wa.BiometricHelper;
import app.util.HelperUtils;

/**
 * Turns gesture callbacks into pointer events for host.eventDispatcher. Every send reuses the
 * single host.pendingEvent, so each event is reset and fully refilled before it is sent. The
 * paired and repeated sends below depend on that.
 */
public final class ViewerGestureHandler extends PressGestureDetector {
    public final AppLogger host;

    public float scale;
    /**
     * -1 in both coordinates means no pointer position yet; sendScrollDelta then uses the drag's
     * start point instead.
     */
    public int lastX = -1;
    public int lastY = -1;
    /**
     * Offset from the gesture start already applied. Each step sends the new total minus this,
     * e.g. totals of 10 then 25 give steps of 10 then 15.
     */
    public int lastDx;
    public int lastDy;

    public ViewerGestureHandler(final AppLogger host) {
        this.host = host;
    }

    @Override
    public void onScaleBegin(HoldGesture event) {
        host.displayControl.setState(0);
        lastX = event.startX;
        lastY = event.startY;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        boolean extra = event.isActive();
        // 64 is the bit this class uses for secondary buttons and armed right clicks; 16 is used
        // otherwise.
        ev.flags = (extra ? 64 : 16) | host.modifierMask();
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    @Override
    public void onFlingStart(HoldGesture event) {
        // Clearing the applied offset makes the next step count from its own gesture start, not
        // from a previous gesture.
        lastDx = 0;
        lastDy = 0;
    }

    @Override
    public void onPanEnd(HoldGesture event) {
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

    @Override
    public void onSwipeStep(HoldGesture event) {
        int dx = event.x - event.startX;
        int dy = event.y - event.startY;
        int ddx = dx - lastDx;
        lastDx = dx;
        int ddy = dy - lastDy;
        lastDy = dy;
        host.keyLayout.scrollBy(ddx, ddy);
    }

    @Override
    public void onTapUp(TapGesture event) {
        lastX = event.startX;
        lastY = event.startY;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask() | 16;
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    @Override
    public void onTapDown(TapGesture event) {
        applyPointerMove(event);
    }

    @Override
    public void onTapCancel(TapGesture event) {
        applyPointerMove(event);
    }

    public void applyPointerMove(final TapGesture event) {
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

    @Override
    public void onTapRelease(TapGesture event) {
        lastX = event.x;
        lastY = event.y;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        ev.flags = host.modifierMask() | 16;
        ev.x = lastX;
        ev.y = lastY;
        host.eventDispatcher.matches(ev);
    }

    @Override
    public void onDoubleTap(DoubleTapTracker event) {
        // The press and release below share this point, so no movement falls between them.
        int midX = HelperUtils.midpoint(event.x2, event.x1, 2, event.x1);
        int midY = HelperUtils.midpoint(event.y2, event.y1, 2, event.y1);
        lastX = midX;
        lastY = midY;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        // The press carries the 64 bit; the second event at the same point carries only modifiers
        // and acts as the release.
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

    @Override
    public void onKeyboardToggle() {
        View view = ((JediScreen) host.keyLayout.screen).surfaceView;
        // "input_method" is Context.INPUT_METHOD_SERVICE.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
        // Focus comes first so the soft keyboard attaches to the input view.
        view.requestFocus();
        // 2 is InputMethodManager.SHOW_FORCED; 0 means no hide flags.
        inputMethodManager.toggleSoftInputFromWindow(view.getWindowToken(), 2, 0);
    }

    @Override
    public void onScrollEnd(HoldGesture event) {
        applyScrollDelta(event);
        host.keyLayout.refresh();
    }

    @Override
    public void onPinchEnd(PinchTracker event) {
        applyZoom(event);
        host.keyLayout.refresh();
    }

    @Override
    public void onPanStep(HoldGesture event) {
        applyScrollDelta(event);
        host.keyLayout.refresh();
    }

    @Override
    public void onPanCancel(HoldGesture event) {
        applyScrollDelta(event);
        host.keyLayout.refresh();
    }

    /**
     * Unlike the other scroll handlers, this one does not call refresh.
     */
    @Override
    public void onSwipeEnd(HoldGesture event) {
        applyScrollDelta(event);
    }

    @Override
    public void onDragEnd(DragGesture event) {
        moveTo(event.x, event.y);
    }

    @Override
    public void onFlingEnd(HoldGesture event) {
        // Reset at both fling start and end so a stale offset never carries into the next gesture.
        lastDx = 0;
        lastDy = 0;
    }

    @Override
    public void onHoldEnd(DragGesture event) {
        moveTo(event.x, event.y);
    }

    @Override
    public void onDragMove(DragGesture event) {
        moveTo(event.x, event.y);
    }

    @Override
    public void onHoldMove(DragGesture event) {
        moveTo(event.x, event.y);
    }

    @Override
    public void onMoveBegin(GestureRecognizer event) {
        sendPointerFrame(event);
    }

    @Override
    public void onMoveFrame(GestureRecognizer event) {
        lastX = event.x;
        lastY = event.y;
        // Button 2 selects the 64 bit for both presses.
        boolean secondary = event.button == 2;
        // Two identical press-release pairs are sent back to back at one point.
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
    public void onMoveEnd(GestureRecognizer event) {
        sendPointerFrame(event);
    }

    /**
     * Two press-release pairs with the 16 bit, both at the event point.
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

    @Override
    public void onPointerDown(SwipeTracker event) {
        lastX = event.x;
        lastY = event.y;
        boolean secondary = event.button == 2;
        InputCommand ev = host.pendingEvent;
        // A buttonless move comes first, so the press lands where the pointer already is.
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
    public void onPointerRelease(SwipeTracker event) {
        sendPointerDown(event);
    }

    @Override
    public void onPointerUp(SwipeTracker event) {
        sendPointerDown(event);
    }

    public void sendPointerDown(final SwipeTracker event) {
        lastX = event.x;
        lastY = event.y;
        InputCommand ev = host.pendingEvent;
        ev.reset();
        ev.action = 3;
        // A pending right click is used once, then cleared.
        ev.flags = host.userInterface.rightClickArmed
                ? (host.modifierMask() | 64)
                : (host.modifierMask() | 16);
        // Cleared only after the mask is built. Clearing first would send 16 instead of 64.
        if (host.userInterface.rightClickArmed) host.userInterface.clearRightClick();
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
    public void onZoomStep(PinchTracker event) {
        applyZoom(event);
        host.keyLayout.refresh();
    }

    @Override
    public void onZoomEnd(PinchTracker event) {
        applyZoom(event);
    }

    @Override
    public void onScaleStep(HoldGesture event) {
        applyScrollDelta(event);
        host.keyLayout.refresh();
    }

    @Override
    public void onScaleEnd(HoldGesture event) {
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

    @Override
    public void onPressStart(DragGesture event) {
        // Zero the applied offset so the first scroll delta counts from the press start.
        lastDy = 0;
        sendScrollDelta(event);
    }

    @Override
    public void onScrollStep(DragGesture event) {
        // Hint 7 when the pointer has moved down from the start (y grew); hint 6 otherwise,
        // including no movement.
        if (event.y - event.startY > 0) {
            host.cursorHandler.showScrollHint(7, event.startX, event.startY);
        } else {
            host.cursorHandler.showScrollHint(6, event.startX, event.startY);
        }
        sendScrollDelta(event);
    }

    @Override
    public void onLongPressStart(DragGesture event) {
        lastDy = 0;
        sendScrollDelta(event);
    }

    @Override
    public void onHintCancelAlt(DragGesture event) {
        ((JediScreen) host.cursorHandler.screen).renderer.cancelHints();
        // Hints are cleared before the last scroll delta is sent.
        sendScrollDelta(event);
    }

    @Override
    public void onHintCancel(DragGesture event) {
        ((JediScreen) host.cursorHandler.screen).renderer.cancelHints();
        sendScrollDelta(event);
    }

    @Override
    public void onPressEnd(DragGesture event) {
        resetZoom();
    }

    @Override
    public void onScrollCommit(DragGesture event) {
        if (event.y - event.startY > 0) {
            host.cursorHandler.showScrollHint(7, event.startX, event.startY);
        } else {
            host.cursorHandler.showScrollHint(6, event.startX, event.startY);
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

    public void resetZoom() {
        // Restores the default view state and fit-to-scale, then sets mode and display state 3.
        BiometricHelper helper = ((JediScreen) host.keyLayout.screen).screenCapture;
        helper.setState(helper.defaultState);
        ((JediScreen) helper.screen).renderer.fitToScale(true);
        // setMode runs only when the mode actually changes.
        if (3 != host.mode) {
            host.setMode(3);
        }
        host.displayControl.setState(3);
    }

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

    public void applyScrollDelta(final HoldGesture event) {
        int dx = event.x - event.startX;
        int dy = event.y - event.startY;
        int ddx = dx - lastDx;
        lastDx = dx;
        int ddy = dy - lastDy;
        lastDy = dy;
        host.keyLayout.scrollBy(ddx, ddy);
    }

    public void sendScrollDelta(final DragGesture event) {
        InputCommand out = host.pendingEvent;
        // Both are -1 only before any event has set a pointer position.
        if (lastX == -1 && lastY == -1) {
            lastX = event.startX;
            lastY = event.startY;
        }
        // Scroll by the vertical distance moved since the previous event.
        int dy = event.y - event.startY;
        // This makes scroll equal dy - lastDy, e.g. lastDy 5 and dy 12 give ddy -7 and scroll 7. A
        // zero delta sends nothing. The event goes to the last pointer position, not the drag
        // point. lastDy is shared with applyScrollDelta.
        int ddy = lastDy - dy;
        lastDy = dy;
        if (0 != ddy) {
            out.reset();
            out.action = 3;
            out.flags = host.modifierMask();
            out.x = lastX;
            out.y = lastY;
            out.scroll = -ddy;
            host.eventDispatcher.matches(out);
        }
    }

    public void applyZoom(final PinchTracker event) {
        int fromSpanX = event.startX1;
        int fromSpanY = event.startY1;
        int toSpanX = event.startX2;
        int toSpanY = event.startY2;
        int fromLineX = event.x1;
        int fromLineY = event.y1;
        int toLineX = event.x2;
        int toLineY = event.y2;
        int focusX = event.focusX;
        int focusY = event.focusY;
        // Scale is the current finger distance over the starting distance. Each step is relative
        // to the previous scale, so successive zoomBy calls compound to the total. E.g. spans 100
        // to 150 give 1.5; after 1.2 the step is 1.25.
        float bestScale = GeometryUtils.distance(fromLineX, fromLineY, toLineX, toLineY)
                / GeometryUtils.distance(fromSpanX, fromSpanY, toSpanX, toSpanY);
        float bestStep = bestScale / scale;
        scale = bestScale;
        host.keyLayout.zoomBy(focusX, focusY, bestStep);
    }

    @Override
    public void onZoomBegin() {
        // Each pinch starts at 1 so the first step equals the full ratio.
        scale = 1.0f;
    }
}
