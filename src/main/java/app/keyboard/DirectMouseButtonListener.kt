/*
 * Turns touches on a draggable on-screen mouse button into mouse events for the remote picture.
 * The touched ImageButton sits inside a widget that follows the finger, and that widget's parent
 * layout must hold the RemoteViewRenderer. A down on the upper half sends a press code (1 on the
 * left half, 4 on the right), and each move sends code 0. Up or cancel sends the matching release
 * (2 or 5), while a short, unmoved touch without a press sends a whole press-release pair.
 * sendButtonEvent turns the widget's position into renderer coordinates for each of these.
 */
package app.keyboard

import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallaro.R
import com.rallaro.polaris.remotecontrol.ui.RemoteViewRenderer

class DirectMouseButtonListener(val controller: RemoteControlInputController) : View.OnTouchListener {

    private var downRawX = 0.0f
    private var downRawY = 0.0f
    /**
     * Widget position minus finger position at down, added to later raw coordinates so the widget
     * keeps its grab point while dragged.
     */
    private var offsetX = 0.0f
    private var offsetY = 0.0f
    /**
     * True only while a press sent on down still waits for its release from UP or CANCEL.
     */
    private var buttonActive = false
    var modeToggled = false
    private var leftSide = false
    private var downTime: Long = 0
    private var moved = false

    /**
     * Sends the code at the widget's horizontal center and top edge, shifted by the controller's
     * offsets and mapped linearly to -1..1 across the renderer's scaled extent around its center.
     * Example: renderer x = 0, width 1000, scaleX 1 and a point at 250 give rel_x = 250 * 2 / 1000
     * - 1 = -0.5. Returns whether it sent anything.
     */
    private fun sendButtonEvent(view: View, button: Byte, force: Boolean): Boolean {
        val parentView = view.parent as ConstraintLayout
        val renderer = parentView.findViewById<RemoteViewRenderer>(R.id.remoteViewRenderer)!!
        val viewTopX = view.x + view.width / 2
        val viewTopY = view.y + controller.offsetY
        val cursorLeft = (renderer.x + renderer.width / 2.0f) - (renderer.width * renderer.scaleX / 2.0f)
        val viewRight = (renderer.x + renderer.width / 2.0f) + (renderer.width * renderer.scaleX / 2.0f)
        val cursorTop = (renderer.y + renderer.height / 2.0f) - (renderer.height * renderer.scaleY / 2.0f)
        val viewBottom = (renderer.y + renderer.height / 2.0f) + (renderer.height * renderer.scaleY / 2.0f)
        // Force skips the bounds test, so a release still goes out after the widget has left the
        // picture; the clamp below then pins the point to the nearest edge.
        if (force || (viewTopX + controller.offsetX >= cursorLeft && viewTopY >= cursorTop
                    && viewTopX + controller.offsetX <= viewRight && viewTopY <= viewBottom)) {
            // Position relativ zum Renderer, auf den Bereich -1 bis 1 abgebildet
            val mouse_x: Float = (viewTopX + controller.offsetX) - cursorLeft
            val mouse_y: Float = viewTopY - cursorTop
            var rel_x = mouse_x * 2.0f / (viewRight - cursorLeft) + -1.0f
            var rel_y = mouse_y * 2.0f / (viewBottom - cursorTop) + -1.0f
            rel_x = Math.max(-1.0f, rel_x)
            rel_x = Math.min(1.0f, rel_x)
            rel_y = Math.max(-1.0f, rel_y)
            rel_y = Math.min(1.0f, rel_y)
            controller.sendMouseEvent(button, rel_x, rel_y, 0, false)
            return true
        }
        return false
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (view != null) {
            // view ist der ImageButton, verschoben wird sein Parent
            val parentView = view.parent as View
            when (event!!.action) {
                MotionEvent.ACTION_DOWN -> if (event.pointerCount == 1) {
                    downRawX = event.rawX
                    offsetX = parentView.x - downRawX
                    downRawY = event.rawY
                    offsetY = parentView.y - downRawY

                    // buttonActive becomes true only if the press was sent, that is, if the widget
                    // lay over the renderer; a touch on the lower half only drags.
                    if (!buttonActive && event.getY(0) < view.height / 2) {
                        if (event.getX(0) < view.width / 2) {
                            leftSide = true
                            buttonActive = sendButtonEvent(parentView, 1.toByte(), false)
                            (view as ImageButton).setImageResource(R.drawable.directmouse_activeleft)
                        } else {
                            leftSide = false
                            buttonActive = sendButtonEvent(parentView, 4.toByte(), false)
                            (view as ImageButton).setImageResource(R.drawable.directmouse_activeright)
                        }
                    } else {
                        (view as ImageButton).setImageResource(R.drawable.directmouse_active)
                    }
                    this.downTime = event.eventTime
                    moved = false
                }

                MotionEvent.ACTION_MOVE -> {
                    parentView.animate().x(event.rawX + offsetX).y(event.rawY + offsetY).setDuration(0).start()
                    sendButtonEvent(parentView, 0.toByte(), false)
                    val top: Float = event.rawX
                    val left: Float = event.rawY
                    // Ab einer Mindestbewegung gilt die Berührung nicht mehr als Tap
                    if (!moved) {
                        val parentLayout = parentView.parent as ConstraintLayout
                        // The tap threshold is 2.2 % of the larger layout side, e.g. 0.022 * 1920
                        // = 42.24 px; once passed, moved stays true until the next down.
                        val maxd = 0.022f * Math.max(
                            parentLayout.width,
                            parentLayout.height
                        )
                        if (Math.max(Math.abs(downRawX - top), Math.abs(downRawY - left)) >= maxd) {
                            moved = true
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (event.pointerCount == 1) {
                        if (buttonActive) {
                            sendButtonEvent(parentView, if (leftSide) 2.toByte() else 5.toByte(), true)
                            buttonActive = false
                        } else {
                            val tapDuration = event.eventTime - downTime
                            // A tap lasts under 500 ms without passing the threshold; modeToggled
                            // picks the 4/5 pair instead of 1/2, and nothing is sent unless the
                            // widget is over the renderer.
                            if (tapDuration < 500 && !moved) {
                                if (!modeToggled) {
                                    sendButtonEvent(parentView, 1.toByte(), false)
                                    sendButtonEvent(parentView, 2.toByte(), false)
                                } else {
                                    sendButtonEvent(parentView, 4.toByte(), false)
                                    sendButtonEvent(parentView, 5.toByte(), false)
                                }
                            }
                        }
                        (view as ImageButton).setImageResource(R.drawable.directmouse_rest)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (buttonActive) {
                        sendButtonEvent(parentView, if (leftSide) 2.toByte() else 5.toByte(), true)
                        buttonActive = false
                    }
                    (view as ImageButton).setImageResource(R.drawable.directmouse_rest)
                }
                else -> return false
            }
            return true
        }
        return false
    }
}
