package app.extras

import app.logging.LogHelper
import com.mivilin.mediaclientlibjava.LoggerListener

/**
 * Writes the media SDK's log lines into the app's log. kind is the value its one caller
 * (MediaSessionController) passes and selects nothing.
 */
class LogoutHandler(val kind: Int) : LoggerListener {
    override fun onLog(level: Int, message: String) {
        LogHelper.log("MediaClientLib", message)
    }
}
