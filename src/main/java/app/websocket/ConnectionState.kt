package app.websocket

/**
 * The state a WebsocketSession publishes for its connection: one of ConnectionStates or a
 * RetryState.
 */
abstract class ConnectionState
