package app.connection

/** What the session screen shows of the connection: idle, connecting, disconnected or an error. */
abstract class ConnectionState
