/*
 * Parses each raw backend text message and pushes it to the session's event subject; messages that
 * parse to null are dropped silently.
 */
package app.websocket

import com.rallaro.polaris.session.protocol.Messages
import io.reactivex.rxjava3.functions.Consumer

class BackendMessageHandler(
    private val connection: WebsocketSession
) : Consumer<String> {

    override fun accept(messageString: String) {
        Messages.FromBackend.parseMessage(messageString)?.let(connection.eventSubject::onNext)
    }
}
