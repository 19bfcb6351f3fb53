package app.session3

/**
 * Every hold sets both activeKey and secureActive to true.
 */
internal data class TechnicalHold(
    val reason: String,
) : SessionState(activeKey = true, secureActive = true)
