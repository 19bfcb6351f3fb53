package app.session3

import com.rallaro.polaris.session.protocol.Messages
import io.reactivex.rxjava3.functions.Consumer

/**
 * Subscribed to backend CustomerEvent messages whenever startSession creates a new media session.
 */
class CustomerEventConsumer(private val controller: MediaSessionController) :
    Consumer<Messages.FromBackend.SessionEvent.CustomerEvent> {
    override fun accept(p0:Messages.FromBackend.SessionEvent.CustomerEvent) {
        // Customer events are received but not acted on.
        }
}
