/*
 * A Reporter that hands every backend message unchanged to the SessionEventTracker's
 * onBackendMessage.
 */
package app.session3

import app.reactive.Reporter
import com.rallaro.polaris.session.protocol.Messages

/**
 * Forwards backend messages to the [SessionEventTracker].
 */
class SessionMessageSink(private val sessionHost: SessionEventTracker): Reporter<Messages.FromBackend> {
    override fun accept(message: Messages.FromBackend) {
        sessionHost.onBackendMessage(message)
    }
}
