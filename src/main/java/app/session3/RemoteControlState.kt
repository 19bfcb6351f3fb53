package app.session3

/**
 * The base of the remote-control states that MediaSessionController publishes, IdleState among
 * them.
 */
abstract class RemoteControlState
