package app.websocket

import com.rallaro.polaris.session.protocol.Messages
import kd.Reporter

class BackendMessageListener(
    private val connection: WebsocketSession
) : Reporter<String> {

    /**
     * Only messages that parse to a non-null value reach eventSubject.
     */
    override fun accept(messageString: String) {
        Messages.FromBackend.parseMessage(messageString)?.let(connection.eventSubject::k)
    }
}
