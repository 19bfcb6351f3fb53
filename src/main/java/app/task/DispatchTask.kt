/*
 * Runs one of three deferred actions, picked by kind when the task runs: it detaches a view from
 * its parent, retries initialization of an AppInitializer, or sends a test pong through a
 * MediaSessionController.
 */
package app.task

import android.view.View
import android.view.ViewGroup
import app.logging.LogHelper
import protocol.ControlAck
import protocol.InputMessage
import app.session3.MediaSessionController
import startup.AppInitializer

/**
 * Each kind expects its own target type (0 View, 1 AppInitializer, anything else
 * MediaSessionController); a mismatched target fails with ClassCastException.
 */
class DispatchTask(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val view = target as View
                val parent = view.parent
                // A view with no parent, or whose parent is not a ViewGroup, is left where it is.
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }
            1 -> { val s = target as AppInitializer
                LogHelper.info(AppInitializer::class.java.simpleName, "Retrying Sentry initialization")
                s.init()
                }
            else -> {
                val s = target as MediaSessionController
                // This raises the priority of whichever thread runs the task, and the priority
                // stays raised after run returns.
                Thread.currentThread().priority = 6
                LogHelper.debug("MediaSessionController", "Sending data channel test pong.")
                val ack = ControlAck(0)
                s.sendRemoteControlEvent(
                    InputMessage(7.toByte(), ack)
                )
            }
        }
    }
}
