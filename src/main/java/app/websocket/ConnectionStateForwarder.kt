/*
 * Maps websocket lifecycle events onto the session's state subject. Kind 0 translates each handled
 * event type into a connection state. Any other kind only reacts to disconnects and reconnect
 * requests and ignores the rest.
 */
package app.websocket

import io.reactivex.rxjava3.functions.Consumer

class ConnectionStateForwarder(
    private val connection: WebsocketSession,
    private val kind: Int
) : Consumer<WebsocketEvent> {

    override fun accept(state: WebsocketEvent) {
        when (kind) {
            0 -> {
                val stateSubject = connection.stateSubject
                when (state) {
                    is ConnectingState -> {
                        stateSubject.onNext(ConnectionStates.Connecting)
                    }
                    is DisconnectedEvent -> {
                        // A disconnect is reported as Connecting rather than as a closed state.
                        stateSubject.onNext(ConnectionStates.Connecting)
                    }
                    is ConnectedEvent -> {
                        stateSubject.onNext(ConnectionStates.Open)
                    }
                    is ReconnectEvent -> {
                        // When scheduleReconnect returns false no retry was queued, so the state
                        // moves to Failed.
                        val hasScheduled = connection.scheduleReconnect()
                        if (!hasScheduled) {
                            stateSubject.onNext(ConnectionStates.Failed)
                        }
                    }
                    is CloseEvent -> {
                        // The close code is carried into the emitted RetryState.
                        val fatal = state.code
                        stateSubject.onNext(RetryState(fatal))
                    }
                }
            }
            else -> {
                when (state) {
                    is DisconnectedEvent -> {
                        connection.stateSubject.onNext(ConnectionStates.Connecting)
                    }
                    is ReconnectEvent -> {
                        // The scheduling result is ignored here, so this kind never emits Failed.
                        connection.scheduleReconnect()
                    }
                    else -> Unit
                }
            }
        }
    }
}
