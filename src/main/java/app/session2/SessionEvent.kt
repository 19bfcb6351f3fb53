package app.session2

/**
 * The media session's own state as its listener reports it (MediaSessionEvents.stateRelay):
 * JsonTokenSentinel once the media connects, SessionError when it fails.
 */
abstract class SessionEvent
