package app.session3

import com.rallaro.polaris.session.protocol.Messages
import kd.c_2

/**
 * Subscribed to backend CustomerEvent messages whenever startSession creates a new media session.
 */
class CustomerEventConsumer(private val controller: MediaSessionController) :
    c_2<Messages.FromBackend.SessionEvent.CustomerEvent> {
    override fun accept(p0:Messages.FromBackend.SessionEvent.CustomerEvent) {
        // Customer events are received but not acted on.
        }
}
