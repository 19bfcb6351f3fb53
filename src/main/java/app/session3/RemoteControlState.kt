package app.session3

/**
 * The remote-control states that MediaSessionController publishes: IdleState while control runs,
 * PausedState while it is paused or has ended.
 */
interface RemoteControlState
