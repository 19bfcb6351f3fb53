package app.session3

import app.logging.LogHelper
import com.rallaro.polaris.session.protocol.Messages

/**
 * Keeps the session events received from the backend, in order, and logs each one.
 */
class SessionEventTracker {
    private val received = ArrayList<Messages.FromBackend>()

    /** The backend messages received so far, oldest first. */
    val events: List<Messages.FromBackend>
        get() = received

    fun onBackendMessage(message: Messages.FromBackend) {
        received.add(message)
        LogHelper.debug("SessionEvents", message::class.java.simpleName)
    }
}
