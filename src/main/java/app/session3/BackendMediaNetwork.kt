package app.session3

import android.util.Log
import app.websocket.WebsocketSession
import com.rallaro.polaris.session.protocol.Messages
import com.mivilin.mediaclientlibjava.Network
import com.mivilin.mediaclientlibjava.NetworkListener
import org.apache.commons.text.StringEscapeUtils

/**
 * The BackendMediaNetwork class is an implementation of the Network interface
 * that allows our application to forward media control messages to the backend service.
 */
class BackendMediaNetwork(val socket: WebsocketSession,
                          val sessionId: String): Network {

  var networkListener : NetworkListener? = null
    private set

  /**
   * Escapes the message, wraps it for the current session and sends it through the websocket.
   *
   * @param message The JSON media message to forward to the backend
   */
  override fun sendMediaMessage(message: String) {
    // The unescaped payload is logged at verbose level before wrapping.
    Log.v("MediaNetwork", "Media to Backend $message")
    // Escaped so that quotes and backslashes survive being embedded as a string inside the
    // MessageToMSM wrapper.
    val escaped = StringEscapeUtils.escapeJson(message)
    val msg = Messages.ToBackend.MessageToMSM(sessionId, escaped).message
    socket.websocketConnection.send(msg)
  }

  /**
   * @param listener The NetworkListener to keep for incoming media control messages.
   */
  override fun setNetworkListener(listener: NetworkListener?) {
    // Replaces any earlier listener; passing null clears it.
    networkListener = listener
  }
}
