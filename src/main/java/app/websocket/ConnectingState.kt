/*
 * Websocket event carrying the URI that a connection attempt targets.
 */
package app.websocket

import java.net.URI

class ConnectingState(val uri: URI) : WebsocketEvent()
