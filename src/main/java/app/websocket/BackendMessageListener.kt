/*
 * Turns incoming backend text into protocol messages for the session's event subject; input that
 * parses to null is discarded.
 */
package app.websocket

import com.rallaro.polaris.session.protocol.Messages
import io.reactivex.rxjava3.functions.Consumer

class BackendMessageListener(
    private val connection: WebsocketSession
) : Consumer<String> {

    override fun accept(messageString: String) {
        Messages.FromBackend.parseMessage(messageString)?.let(connection.eventSubject::onNext)
    }
}
