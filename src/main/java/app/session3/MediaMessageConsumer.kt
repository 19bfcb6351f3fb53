/*
 * Passes each backend media message's content to the controller's bridge network listener, and
 * drops it when no bridge or listener is set.
 */
package app.session3

import android.util.Log
import com.rallaro.polaris.session.protocol.Messages
import io.reactivex.rxjava3.functions.Consumer

class MediaMessageConsumer(private val controller: MediaSessionController) :
    Consumer<Messages.FromBackend.MediaMessage> {
    override fun accept(p0: Messages.FromBackend.MediaMessage) {
        controller.mediaBridge?.let {
            Log.v("MediaNetwork", "Backend to Media " + p0.content)
            it.networkListener?.onMediaMessage(p0.content)
        }
    }
}
