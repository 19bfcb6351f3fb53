/*
 * Acts as an RxJava Consumer and passes each backend message unchanged to the SessionNameTracker's
 * onBackendMessage, without filtering.
 */
package app.session3

import app.enduser.SessionNameTracker
import io.reactivex.rxjava3.functions.Consumer
import com.rallaro.polaris.session.protocol.Messages

/**
 * Forwards backend messages to the [SessionNameTracker].
 */
class MessageForwarder(val handler: SessionNameTracker) : Consumer<Messages.FromBackend> {
    override fun accept(message: Messages.FromBackend) {
        handler.onBackendMessage(message)
    }
}
