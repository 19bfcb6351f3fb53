package settings.preferences

/** Screen blanking on the end user's device. */
sealed class BlankScreenState

/** Blanking was asked for and the answer is awaited. */
object BlankScreenPending : BlankScreenState()

/** The blank-screen command was sent when the session connected. */
object BlankScreenAction : BlankScreenState()

/** The device blanked (or unblanked) its screen. */
data class ScreenBlankingSuccess(val blanked: Boolean) : BlankScreenState()

/** The device could not change its screen blanking. */
object ScreenBlankingFailure : BlankScreenState()
