package app.websocket

import kd.Reporter

class ConnectionStateForwarder(
    private val connection: WebsocketSession,
    private val kind: Int
) : Reporter<WebsocketEvent> {

    /**
     * Kind 0 maps every listed event to a state. Any other kind reacts only to disconnects and
     * reconnects.
     */
    override fun accept(state: WebsocketEvent) {
        when (kind) {
            0 -> {
                val stateSubject = connection.stateSubject
                when (state) {
                    is ConnectingState -> {
                        stateSubject.l(ConnectionStates.Open)
                    }
                    is DisconnectedEvent -> {
                        stateSubject.l(ConnectionStates.Connecting)
                    }
                    is ConnectedEvent -> {
                        stateSubject.l(ConnectionStates.Closed)
                    }
                    is ReconnectEvent -> {
                        // A false result means no reconnect was scheduled, and this is published
                        // as Failed.
                        val hasScheduled = connection.scheduleReconnect()
                        if (!hasScheduled) {
                            stateSubject.l(ConnectionStates.Failed)
                        }
                    }
                    is CloseEvent -> {
                        val fatal = state.code
                        // The close code is carried into RetryState unchanged.
                        stateSubject.l(RetryState(fatal))
                    }
                }
            }
            else -> {
                when (state) {
                    is DisconnectedEvent -> {
                        connection.stateSubject.l(ConnectionStates.Connecting)
                    }
                    is ReconnectEvent -> {
                        // The result is ignored here, so a refused reconnect publishes nothing.
                        connection.scheduleReconnect()
                    }
                    else -> Unit
                }
            }
        }
    }
}
