package app.websocket

/**
 * The socket closed with a code other than 1000, 1002 and 4001; the session tries to reconnect.
 */
class ReconnectEvent(val code: Int, val reason: String?, val remote: Boolean) : WebsocketEvent()
