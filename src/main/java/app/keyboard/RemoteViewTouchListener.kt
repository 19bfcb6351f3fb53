/*
 * Interprets one-, two- and three-finger gestures on the remote screen renderer as a small state
 * machine. On each down, onTouch picks a mode from the pointer count and timing, and enterMode
 * first closes the previous mode with exitMode, then captures start positions through
 * updateCentroid. Move events drag the renderer, steer a virtual cursor, pinch-zoom or scroll,
 * while exitMode on up or cancel turns short, unmoved gestures into taps, finishes double-tap
 * drags and detects three-finger swipes. Stored pointer positions are multiplied by the renderer
 * scale at capture time (baseScale), so dividing by baseScale gives view coordinates again for the
 * events sent to the controller.
 */
package app.keyboard

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.rallaro.R
import com.rallaro.polaris.remotecontrol.ui.RemoteViewRenderer
import com.rallaro.polaris.session.protocol.AppletType
import app.logging.LogHelper
import remotesession.InputMode
import device.DeviceUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Klasse zum Ueberwachen aller Touch-Ereignisse auf dem RemoteViewRenderer
 * und zur Interpretation der Touch-Ereignisse innerhalb der Interface-Elemente des Remote-
 * Bildschirms.
 *
 * Im Standard-Betrieb leitet die Klasse alle Touch-Events mit ("virtuellem") Zoom und Move an die
 * Gegenstelle weiter.
 */
class RemoteViewTouchListener(val controller: RemoteControlInputController) : View.OnTouchListener {

    var minScale = 1.0f

    /**
     * Bisherige X-Werte für alle drei möglichen Pointer
     */
    private val pointerX = floatArrayOf(0.0f, 0.0f, 0.0f)

    /**
     * Gespeicherter X-Wert des Pointers mit Index 1 bis 3, sonst 0
     */
    private fun getPointerX(pointer: Int): Float {
        // Pointer numbers are one-based, so pointer 1 reads index 0; any number outside 1..3
        // yields 0 instead of an index error.
        return if (pointer in 1..3) {
            pointerX[pointer - 1]
        } else {
            0.0f
        }
    }

    /**
     * Bisherige Y-Werte für alle drei möglichen Pointer
     */
    private val pointerY = floatArrayOf(0.0f, 0.0f, 0.0f)

    /**
     * Gespeicherter Y-Wert des Pointers mit Index 1 bis 3, sonst 0
     */
    private fun getPointerY(pointer: Int): Float {
        return if (pointer in 1..3) {
            pointerY[pointer - 1]
        } else {
            0.0f
        }
    }
    /**
     * Pointer 1's stored position divided by baseScale, giving view-local coordinates. onTouch
     * sets baseScale to the current scale before comparing a new down against it, so a zoom since
     * the capture changes this value.
     */
    private val normalizedX: Float
        get() = pointerX[0] / baseScale

    private val normalizedY: Float
        get() = pointerY[0] / baseScale


    /**
     * Parent size used for clamping and thresholds; these defaults stay in effect until one-finger
     * mode reads the real size from the renderer's parent.
     */
    private var screenWidth = 1080.0f
    private var screenHeight = 1920.0f

    /**
     * Skalierung des Renderers bei der letzten Aufnahme der Pointer-Positionen
     */
    private var baseScale = 0.0f

    private var mode = MODE_NONE

    /**
     * Time of the event that last entered or left a mode; the tap, drag and double-tap decisions
     * measure elapsed time against it.
     */
    private var gestureStartTime = 0L

    /**
     * Time of the down that last entered a mode; a new single down within 600 ms of it, close to
     * the previous point, starts double-tap mode.
     */
    private var lastTapTime = 0L

    /**
     * Time of the second down of a double tap, taken when double-tap mode is entered.
     */
    private var firstTapTime = 0L

    /**
     * The sums are reset and divided into a mean only when two or three pointers are captured; a
     * one-pointer capture just adds to them.
     */
    private var sumX = 0.0f  // Für kurze Zeit gilt dieser Wert als Summe, dann als Mittelwert....

    private var sumY = 0.0f


    /**
     * Set on entering double-tap mode while the press for the second tap has not been sent yet;
     * cleared once it is sent on drag or on exit.
     */
    private var pendingDoubleTap = false


    /**
     * Set once a move has panned, moved the cursor or zoomed; it suppresses the tap on exit and,
     * for two fingers, blocks scrolling.
     */
    private var dragged = false

    private var scrolled = false  // Nur für Zwei-Finger-Gesten



    /**
     * Alter Spread im Vergleich zum neuen
     */
    private var initialPinchSpan = 0.0f


    /**
     * Position des virtuellen Cursors beim Eintritt in den Ein-Finger-Modus
     */
    private var cursorStartX = 0.0f
    private var cursorStartY = 0.0f


    /**
     * Flag, das beim nächsten Klick einen rechten Mausklick simuliert
     */
    var modeToggled = false


    var active = true

    /** The remote frame size last reported by the renderer's events (0 until the first frame). */
    @JvmField var frameWidth = 0
    @JvmField var frameHeight = 0

    var scaleHint = 1.0f

    /**
     * Acts only if newMode differs from the current mode. The old mode is closed with force, so
     * switching never emits its tap or swipe, although a double-tap mode still sends its release.
     * The new mode then captures its start positions, and the drag, scroll and timing state is
     * reset.
     */
    private fun enterMode(newMode: Int, event: MotionEvent, renderer: RemoteViewRenderer) {
        if (mode != newMode) {
            exitMode(renderer, event, true)
            LogHelper.debug(TAG, "Enter into new mode: $newMode")
            mode = newMode
            if (newMode == MODE_ONE_FINGER) {

                updateCentroid(1, event, renderer)
                screenWidth = (renderer.parent as ViewGroup).width.toFloat()
                screenHeight = (renderer.parent as ViewGroup).height.toFloat()
                // The cursor start is read from the virtual cursor view if the parent holds one;
                // otherwise the previous start values stay.
                val pointer = (renderer.parent as ViewGroup).findViewById<View>(R.id.virtualCursorAndMouse)
                if (pointer != null) {
                    cursorStartX = pointer.x
                    cursorStartY = pointer.y
                }
            } else if (newMode == MODE_DOUBLE_TAP) {
                updateCentroid(1, event, renderer)
                // exitMode above has just set gestureStartTime to this event's time, so
                // firstTapTime records the time of the second down.
                firstTapTime = gestureStartTime
                pendingDoubleTap = true
            } else if (newMode == MODE_TWO_FINGERS) {
                updateCentroid(2, event, renderer)
                // Initial distance between the two fingers in scaled units, e.g. pointers at (0,0)
                // and (300,400) give 500; pinch zoom later scales by newDistance /
                // initialPinchSpan, which is why the value must not be zero.
                initialPinchSpan = sqrt(
                    ((getPointerX(2) - getPointerX(1)) * (getPointerX(2)
                            - getPointerX(1)))
                            + ((getPointerY(2) - getPointerY(1)) * (getPointerY(2)
                            - getPointerY(1)))
                )
                // Stellt sicher, dass dieser Wert wenigstens eins ist
                if (initialPinchSpan < 1.0f) {
                    initialPinchSpan = 1.0f
                }
                renderer.translationX
                renderer.translationY
            } else if (newMode == MODE_THREE_FINGERS) {
                updateCentroid(3, event, renderer)
            }
            // Every new mode starts undragged and unscrolled, and gestureStartTime and lastTapTime
            // both take the time of the down.
            dragged = false
            scrolled = false
            gestureStartTime = event.eventTime
            lastTapTime = event.eventTime
        }
    }


    /**
     * Adds dx/dy to the renderer's translation after cutting the step so the scaled renderer keeps
     * an edge on screen: its right edge may not go left of x = 1 and its left edge not right of
     * screenWidth - 2, and likewise vertically. Example: a right edge at 50 with dx = -60 would
     * end at -10, so xAdjust = 11 and dx becomes -49, leaving the edge at 1.
     */
    private fun moveRenderer(renderer: RemoteViewRenderer, dx: Float, dy: Float) {
        var dx = dx
        var dy = dy

        // Die Verschiebung wird so begrenzt, dass der Renderer nicht vollständig aus dem
        // sichtbaren Bereich geschoben wird
        if (dx != 0.0f || dy != 0.0f) {
            val newXLeft = (renderer.x + renderer.width / 2.0f) - (renderer.width * renderer.averageScale / 2.0f)
            val newXRight = (renderer.x + renderer.width / 2.0f) + (renderer.width * renderer.averageScale / 2.0f)
            val newYTop = (renderer.y + renderer.height / 2.0f) - (renderer.height * renderer.averageScale / 2.0f)
            val newYBottom = (renderer.y + renderer.height / 2.0f) + (renderer.height * renderer.averageScale / 2.0f)

            var xAdjust = 0.0f
            var yAdjust = 0.0f
            if (dx < 0.0f && newXRight + dx < 1.0f) {
                xAdjust = 1.0f - (newXRight + dx)
            } else if (dx > 0.0f && newXLeft + dx > (screenWidth - 1 - 1.0f)) {
                xAdjust = screenWidth - 1 - 1.0f - (newXLeft + dx)
            }
            if (dy < 0.0f && newYBottom + dy < 1.0f) {
                yAdjust = 1.0f - (newYBottom + dy)
            } else if (dy > 0.0f && newYTop + dy > (screenHeight - 1 - 1.0f)) {
                yAdjust = screenHeight - 1 - 1.0f - (newYTop + dy)
            }
            dx += xAdjust
            dy += yAdjust
            // Stored pointers 1 and 2 are shifted by the cut-off amount, scaled by averageScale,
            // so later deltas measured against them do not ask for the blocked part again.
            setPointer(
                getPointerX(1) - (renderer.averageScale * xAdjust),
                getPointerY(1) - (renderer.averageScale * yAdjust), 1
            )
            setPointer(
                getPointerX(2) - (renderer.averageScale * xAdjust),
                getPointerY(2) - (renderer.averageScale * yAdjust), 2
            )
        }

        renderer.translationX = renderer.translationX + dx
        renderer.translationY = renderer.translationY + dy
    }

    /**
     * Speichert die skalierten Positionen der ersten (bis zu drei) Pointer und bildet bei mehreren
     * Pointern deren Mittelpunkt in sumX/sumY.
     */
    private fun updateCentroid(pointerCount: Int, event: MotionEvent, renderer: RemoteViewRenderer) {
        if (pointerCount > 1) {
            sumX = 0.0f
            sumY = 0.0f
        }

        // Pointers beyond the third are ignored, and pointer 1 goes to index 0. Example: at scale
        // 2, fingers at (100,200) and (300,400) are stored as (200,400) and (600,800) and give the
        // mean sumX = 400, sumY = 600.
        if (1 <= minOf(pointerCount, 3)) for (i in 1..minOf(pointerCount, 3)) {
            setPointer(
                event.getX(i - 1) * renderer.averageScale, event.getY(i - 1) * renderer.averageScale,
                i
            )
            sumX += getPointerX(i)
            sumY += getPointerY(i)
        }

        if (pointerCount > 1) {
            sumX /= pointerCount.toFloat()
            sumY /= pointerCount.toFloat()
        }
        // baseScale records the scale these values were multiplied by, so normalizedX and
        // normalizedY can undo it.
        baseScale = renderer.averageScale
    }

    private fun setPointer(x: Float, y: Float, number: Int) {
        pointerX[number - 1] = x
        pointerY[number - 1] = y
    }

    /**
     * Handles only RemoteViewRenderer views with a non-null event. Downs and moves within one to
     * three pointers return true; up, pointer-up, cancel and out-of-range pointer counts close the
     * mode and then fall through to false.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (view != null && event != null) {
            if (view is RemoteViewRenderer) {
                val renderer = view
                val handlePointerCount = event.pointerCount
                val eventAction = event.action and MotionEvent.ACTION_MASK
                val firstDownInSeries = eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_POINTER_DOWN
                // More than three pointers, or any up or cancel, ends the gesture; only cancel
                // passes force, which skips tap and swipe handling, though a double-tap release is
                // still sent.
                if (handlePointerCount == 0 || handlePointerCount > 3 || eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_POINTER_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                    exitMode(view, event, eventAction == MotionEvent.ACTION_CANCEL)
                } else {
                    if (handlePointerCount == 1 && firstDownInSeries) {
                        // Double-tap test: the down must come within 600 ms of the previous mode's
                        // down and lie within 4.9 % of the larger view side of pointer 1's
                        // previous position on both axes, e.g. 0.049 * 1920 = 94.08 px. With
                        // modeToggled set, a down always starts one-finger mode.
                        val maxd = 0.049f * max(view.width, view.height)
                        baseScale = view.averageScale
                        val diffX = abs(event.getX(0) - normalizedX)
                        val diffY = abs(event.getY(0) - normalizedY)
                        val timeSinceLastTap = event.eventTime - lastTapTime
                        if (!modeToggled && timeSinceLastTap <= 600L && diffX < maxd && diffY < maxd) {
                            LogHelper.debug(TAG, "Entering into one finger or drag mode.")
                            enterMode(MODE_DOUBLE_TAP, event, view)
                        } else {
                            LogHelper.debug(TAG, "Entering one finger mode. (May happen instead of dragging because diffs are too high. time = " + timeSinceLastTap + ", maxd = " + maxd + ", dx = " + diffX + ", dy = " + diffY)
                            enterMode(MODE_ONE_FINGER, event, view)
                        }
                        return true
                    } else if (handlePointerCount == 2 && firstDownInSeries) {
                        // A second or third finger going down switches modes; closing the previous
                        // mode with force drops its pending tap.
                        enterMode(MODE_TWO_FINGERS, event, view)
                        return true
                    } else if (handlePointerCount == 3 && firstDownInSeries) {
                        enterMode(MODE_THREE_FINGERS, event, view)
                        return true
                    }

                    if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                        // Movement needed before a touch counts as a drag: 2.2 % of the larger
                        // view side, e.g. 42.24 px at 1920.
                        val max_one_finger_doubletap_safety_difference_in_screen_units = 0.022f * max(view.width, view.height).toFloat()

                        if (mode == MODE_ONE_FINGER || mode == MODE_DOUBLE_TAP) {
                            // Reference point for the drag test and for the code 0 event below:
                            // the captured start in one-finger mode, the current finger position
                            // in double-tap mode. In double-tap mode the distance test therefore
                            // never fires, so a drag begins only after 500 ms of holding.
                            val ignoredEventXAtStart = if (mode == MODE_ONE_FINGER) {
                                normalizedX
                            } else {
                                event.getX(0)
                            }
                            val ignoredEventYAtStart = if (mode == MODE_ONE_FINGER) {
                                normalizedY
                            } else {
                                event.getY(0)
                            }

                            // Als Drag gilt die Bewegung, wenn bereits gedraggt wurde, die Geste
                            // schon länger läuft oder sich die Position deutlich verändert hat
                            if (dragged
                                || event.eventTime - gestureStartTime > 500
                                || abs(ignoredEventXAtStart - event.getX(0)) >= max_one_finger_doubletap_safety_difference_in_screen_units
                                || abs(ignoredEventYAtStart - event.getY(0)) >= max_one_finger_doubletap_safety_difference_in_screen_units
                            ) {
                                // dx/dy are the finger's offset from the captured pointer 1, in
                                // scaled units.
                                val x = (event.getX(0) * renderer.averageScale)
                                val y = (event.getY(0) * renderer.averageScale)
                                var dx = (x - getPointerX(1))
                                var dy = (y - getPointerY(1))
                                // Without a fragment, the input mode counts as DIRECT.
                                val mouseMode = controller.fragment?.mouseMode ?: InputMode.DIRECT
                                // In MOUSE_MOVES the finger offset moves the virtual cursor from
                                // where it stood at the gesture's start instead of moving the
                                // picture; the cursor point, shifted by the controller's offsets,
                                // is first clamped to the parent size.
                                if (mouseMode == InputMode.MOUSE_MOVES) {
                                    val parentView = renderer.parent as ViewGroup
                                    val cursor = parentView.findViewById<View>(R.id.virtualCursorAndMouse)
                                    if (cursor != null) {
                                        val renderer_left = (renderer.x + renderer.width / 2.0f) - (renderer.width * renderer.averageScale / 2.0f)
                                        val renderer_right = (renderer.x + renderer.width / 2.0f) + (renderer.width * renderer.averageScale / 2.0f)
                                        val renderer_top = (renderer.y + renderer.height / 2.0f) - (renderer.height * renderer.averageScale / 2.0f)
                                        val renderer_bottom = (renderer.y + renderer.height / 2.0f) + (renderer.height * renderer.averageScale / 2.0f)
                                        LogHelper.debug(TAG, "Move the mouse by dx = " + dx + ", dy= " + dy + " but with limits.")
                                        var pixel_based_cursor_x = cursorStartX + dx
                                        var pixel_based_cursor_y = cursorStartY + dy

                                        var cursor_mokassin_x = pixel_based_cursor_x + controller.offsetX

                                        var cursor_mokassin_right = cursor_mokassin_x + (cursor.width / 2.0f)
                                        var cursor_mokassin_y = pixel_based_cursor_y + controller.offsetY
                                        // The horizontal clamp uses the cursor's center x and the
                                        // vertical clamp its top y, and only the side the motion
                                        // heads toward is checked.
                                        if (dx < 0.0f && cursor_mokassin_right < 0.0f) {
                                            pixel_based_cursor_x -= cursor_mokassin_right
                                            cursor_mokassin_right = 0.0f
                                        } else if (dx > 0.0f && cursor_mokassin_right > screenWidth - 1) {
                                            pixel_based_cursor_x -= (cursor_mokassin_right - (screenWidth - 1))
                                        }
                                        val direction_y = if (dy < 0.0f) {
                                            -1
                                        } else if (dy == 0.0f) {
                                            0
                                        } else {
                                            1
                                        }
                                        if (direction_y < 0 && cursor_mokassin_y < 0.0f) {
                                            pixel_based_cursor_y -= cursor_mokassin_y
                                            cursor_mokassin_y = 0.0f
                                        } else if (dy > 0.0f && cursor_mokassin_y > screenHeight - 1) {
                                            pixel_based_cursor_y -= (cursor_mokassin_y - (screenHeight - 1))
                                        }
                                        var cursor_x = cursor.x
                                        var cursor_y = cursor.y
                                        // Near an edge the picture pans instead. This happens when
                                        // the cursor is more than 33 % of the parent's shorter
                                        // side away from the center in the direction of motion,
                                        // and the renderer's edge on that side still lies beyond a
                                        // 10 % margin. Example: a 1080 x 1920 parent gives a 356.4
                                        // px precision area and a 108 px margin, so a rightward
                                        // pan starts once the cursor is right of 896.4 and the
                                        // renderer's right edge is beyond 972.
                                        val moveBorderToLeftScreenBorder = min(parentView.width, parentView.height) * 0.1f
                                        val cursorMovePrecisionArea = min(parentView.width, parentView.height) * 0.33f
                                        if (dx < 0.0f && (cursor_mokassin_right < (parentView.width / 2) - cursorMovePrecisionArea) && (renderer_left < moveBorderToLeftScreenBorder) || dx > 0.0f && (cursor_mokassin_right > (parentView.width / 2) + cursorMovePrecisionArea) && (renderer_right > parentView.width - moveBorderToLeftScreenBorder)) {
                                            // dx becomes the opposite of the cursor's intended
                                            // step, so the picture moves the other way while the
                                            // cursor stays put, and pointer 1 is shifted to match.
                                            dx = cursor_x - pixel_based_cursor_x
                                            setPointer(getPointerX(1) - dx, getPointerY(1), 1)
                                        } else {
                                            dx = 0.0f
                                            // Ohne Verschiebung des Renderers bewegt sich stattdessen der Cursor
                                            cursor_x = pixel_based_cursor_x
                                        }
                                        if (direction_y < 0 && (cursor_mokassin_y < (parentView.height / 2) - cursorMovePrecisionArea) && (renderer_top < moveBorderToLeftScreenBorder) || dy > 0.0f && cursor_mokassin_y > (parentView.height / 2) + cursorMovePrecisionArea && (renderer_bottom > parentView.height - moveBorderToLeftScreenBorder)) {
                                            dy = cursor_y - pixel_based_cursor_y
                                            setPointer(getPointerX(1), getPointerY(1) - dy, 1)
                                        } else {
                                            dy = 0.0f
                                            // Ohne Verschiebung des Renderers bewegt sich stattdessen der Cursor
                                            cursor_y = pixel_based_cursor_y
                                        }
                                        cursor.animate().x(cursor_x).y(cursor_y).setDuration(0).start()
                                    }
                                } else if ((controller.fragment?.mouseMode ?: InputMode.DIRECT) == InputMode.DIRECT && mode == MODE_DOUBLE_TAP) {
                                    // Im Direktmodus darf im Doppel-Tap-Modus das Moven nicht möglich sein.
                                    dx = 0.0f
                                    dy = 0.0f
                                }
                                // In direct one-finger mode the renderer pans by the full finger
                                // offset; once any move gets here, dragged stays set for the rest
                                // of the gesture.
                                moveRenderer(view, dx, dy)
                                dragged = true
                            }

                            // When the drag starts, the held second tap is sent once as a press
                            // (code 1) at the point captured on down, so the remote sees a press
                            // followed by moves.
                            if (mode == MODE_DOUBLE_TAP && pendingDoubleTap && dragged) {
                                pendingDoubleTap = false
                                val timeSinceFirstTap = event.eventTime - firstTapTime
                                val timeUntilDoubleTapTimeout = 500L - timeSinceFirstTap
                                if (controller.appletType == AppletType.Windows && timeUntilDoubleTapTimeout > 0) {
                                    LogHelper.debug(TAG, "Delaying second down and drag by $timeUntilDoubleTapTimeout" + "msecs for Windows.")
                                    Thread.sleep(timeUntilDoubleTapTimeout)
                                }

                                controller.sendTouchEvent(1.toByte(), normalizedX, normalizedY)
                            }
                            // Every move in these modes reports code 0, even before the drag
                            // threshold is reached.
                            controller.sendTouchEvent(0.toByte(), ignoredEventXAtStart, ignoredEventYAtStart)
                        } else if (mode == MODE_TWO_FINGERS) {
                            // Two fingers either zoom or scroll, never both in one gesture: a
                            // pinch sets dragged, which blocks scrolling, and scrolled blocks
                            // zooming.
                            val x1 = (event.getX(0) * renderer.averageScale)
                            val y1 = (event.getY(0) * renderer.averageScale)
                            val x2 = (event.getX(1) * renderer.averageScale)
                            val y2 = (event.getY(1) * renderer.averageScale)
                            val newDistance = max(1.0f, sqrt(((x2 - x1)) * ((x2 - x1)) + ((y2 - y1)) * ((y2 - y1))))
                            // Mittlere vertikale Bewegung beider Finger
                            val scrollDistance = (y2 - getPointerY(2) + (y1 - getPointerY(1))) / 2
                            // A pinch starts once the span has changed by at least 6.9 % of the
                            // initial span, e.g. 13.8 for an initial 200. The new scale is
                            // relative to the scale at capture, so a span going from 200 to 300 at
                            // baseScale 1 gives a scale of 1.5.
                            if (!scrolled && (dragged || (abs(initialPinchSpan - newDistance) >= initialPinchSpan * 0.069f))) {
                                val previousScale = renderer.averageScale
                                renderer.setScale(baseScale * newDistance / initialPinchSpan)
                                val scaleDifference = renderer.averageScale / previousScale

                                // Hier muss eine Verschiebung beachtet werden, damit der Inhalt beim Vergrößern/
                                // Verkleinern unter den Fingern verbleibt
                                val xOffset = (event.getX(0) + event.getX(1)) / 2.0f
                                val yOffset = (event.getY(0) + event.getY(1)) / 2.0f
                                // Per axis, the shift works out to averageScale * (midpoint - view
                                // center) * (1 - scaleDifference): zooming in pushes the picture
                                // toward the side opposite the midpoint, and a midpoint at the
                                // view center causes no shift.
                                val xOffsetRealCoordinates = xOffset - renderer.width / 2.0f
                                val yOffsetRealCoordinates = yOffset - renderer.height / 2.0f

                                val inverseScaleFactor = 1 / scaleDifference
                                val tentativeXOffsetRealCoordinates = xOffsetRealCoordinates * inverseScaleFactor
                                val tentativeYOffsetRealCoordinates = yOffsetRealCoordinates * inverseScaleFactor
                                val xOffsetMovingDueToScale = (tentativeXOffsetRealCoordinates
                                        + renderer.width / 2.0f - xOffset)
                                val yOffsetMovingDueToScale = (tentativeYOffsetRealCoordinates
                                        + renderer.height / 2.0f - yOffset)
                                moveRenderer(
                                    renderer, (renderer.averageScale * xOffsetMovingDueToScale * scaleDifference
                                            ),
                                    (renderer.averageScale * yOffsetMovingDueToScale * scaleDifference
                                            )
                                )
                                dragged = true
                                return true
                            } else if (!dragged && (scrolled || (abs(scrollDistance) >= screenHeight * 0.022f))) {
                                controller.sendMouseEvent(
                                    10.toByte(),
                                    0.0f, 0.0f, scrollDistance.toInt(), false
                                )
                                scrolled = true
                                setPointer(getPointerX(1), y1, 1)
                                setPointer(getPointerX(2), y2, 2)
                                return true
                            }
                        }
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Ends the current mode and resets it to MODE_NONE. A double-tap gesture always settles its
     * press: if the second down never became a press, a short hold sends press and release, while
     * a hold of 600 ms or more sends nothing. Other modes act only when not forced, shorter than
     * 500 ms, undragged and, for two fingers, unscrolled.
     */
    fun exitMode(renderer: RemoteViewRenderer, event: MotionEvent, force: Boolean) {
        LogHelper.debug(TAG, "Leaving mode: $mode")
        if (mode == MODE_DOUBLE_TAP) {
            var needToSendUp = true
            if (pendingDoubleTap) {
                val timeBetweenDownAndCurrentEvent = event.eventTime - gestureStartTime
                if (timeBetweenDownAndCurrentEvent >= 600L) {
                    needToSendUp = false
                } else {
                    controller.sendTouchEvent(1.toByte(), normalizedX, normalizedY)
                    Thread.sleep(33)
                }
                pendingDoubleTap = false
            }
            // The release goes to the finger's position in this event.
            updateCentroid(1, event, renderer)
            if (needToSendUp) controller.sendTouchEvent(2.toByte(), normalizedX, normalizedY)
        } else if (!force && event.eventTime - gestureStartTime < 500 && !dragged && !(scrolled && mode == MODE_TWO_FINGERS)) {
            if (mode == MODE_ONE_FINGER) {
                // One-finger tap at the captured start point: the code pair 1/2, or 4/5 when
                // modeToggled, with 33 ms between press and release.
                controller.sendTouchEvent((if (modeToggled) 4 else 1).toByte(), normalizedX, normalizedY)
                Thread.sleep(33)
                controller.sendTouchEvent((if (modeToggled) 5 else 2).toByte(), normalizedX, normalizedY)
            } else if (mode == MODE_TWO_FINGERS) {
                // A two-finger tap goes to the centroid with the code pair swapped relative to
                // modeToggled.
                controller.sendTouchEvent(
                    (if (modeToggled) 1 else 4).toByte(),
                    sumX / baseScale, sumY / baseScale
                )
                Thread.sleep(33)
                controller.sendTouchEvent(
                    (if (modeToggled) 2 else 5).toByte(),
                    sumX / baseScale, sumY / baseScale
                )
            } else if (mode == MODE_THREE_FINGERS) {
                // POINTER_UP still lists the lifting pointer, so three pointers are present here.
                // The mean current height is compared with the mean at the start (sumY), both
                // scaled, and a move of more than 15 % of screenHeight, e.g. 288 px at 1920,
                // counts as a swipe.
                val mean_y = ((event.getY(0) * renderer.averageScale)
                        + (event.getY(1) * renderer.averageScale)
                        + (event.getY(2) * renderer.averageScale)) / 3.0f
                // Swipes do nothing while a hardware keyboard is attached. An upward swipe shows
                // the special key panel while it is hidden, and a downward swipe shows the toolbar
                // while the panel is visible.
                if (!DeviceUtils.hasHardwareKeyboard(renderer.context)) {
                    val fragment = controller.fragment
                    if (fragment == null || !fragment.isSpecKeyPanelVisible) {
                        // Wischen nach oben
                        if (sumY - mean_y > screenHeight * 0.15f) {
                            controller.fragment?.showSpecKeyPanel()
                        }
                    } else if ((mean_y - sumY) > screenHeight * 0.15f) {
                        // Wischen nach unten
                        controller.fragment?.showToolbar()
                    }
                }
            } else {
                // With no mode active, the current position is just recaptured as pointer 1.
                updateCentroid(1, event, renderer)
            }
        }
        mode = MODE_NONE
        // gestureStartTime now marks the exit; enterMode reads it for firstTapTime right after
        // this call.
        gestureStartTime = event.eventTime
    }

    companion object {
        private const val TAG = "RemoteViewTouchListener"
        private const val MODE_NONE = 0
        private const val MODE_ONE_FINGER = 10
        private const val MODE_TWO_FINGERS = 20
        private const val MODE_THREE_FINGERS = 30
        private const val MODE_DOUBLE_TAP = 15
    }
}
