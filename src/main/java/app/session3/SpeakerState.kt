package app.session3

/**
 * Whether the session's audio plays out: MediaSessionController publishes PlayoutStoppedState when
 * playout stops, the speaker button SpeakerOnState when it starts.
 */
sealed class SpeakerState

object SpeakerOnState : SpeakerState()

object PlayoutStoppedState : SpeakerState()
