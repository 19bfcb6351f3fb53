package app.websocket

import com.rallaro.polaris.session.protocol.Messages
import kd.Reporter

class BackendMessageHandler(
    private val connection: WebsocketSession
) : Reporter<String> {

    /**
     * Messages that parse to null are dropped instead of forwarded.
     */
    override fun accept(messageString: String) {
        Messages.FromBackend.parseMessage(messageString)?.let(connection.eventSubject::k)
    }
}
