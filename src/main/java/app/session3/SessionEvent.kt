package app.session3

/**
 * The base of the media session's permission states (StartEvent, StopEvent, TimedAccess,
 * SessionKind ...) that MediaSessionController publishes; callers also read it as the session's
 * media state.
 */
abstract class SessionEvent
