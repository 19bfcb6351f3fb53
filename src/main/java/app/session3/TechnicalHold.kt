package app.session3

/**
 * Every hold keeps the session both active and visible.
 */
internal data class TechnicalHold(
    val reason: String,
) : SessionState(true, true)
