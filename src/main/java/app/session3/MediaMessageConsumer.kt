package app.session3

import android.util.Log
import com.rallaro.polaris.session.protocol.Messages
import kd.c_2

class MediaMessageConsumer(private val controller: MediaSessionController) :
    c_2<Messages.FromBackend.MediaMessage> {
    override fun accept(p0: Messages.FromBackend.MediaMessage) {
        // Messages that arrive before startSession or after stopSession are dropped, because
        // mediaBridge is null then.
        controller.mediaBridge?.let {
            Log.v("MediaNetwork", "Backend to Media " + p0.content)
            it.networkListener?.onMediaMessage(p0.content)
        }
    }
}
