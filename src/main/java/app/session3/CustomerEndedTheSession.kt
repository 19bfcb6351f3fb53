/*
 * Session state carrying a session id and three Long time values.
 */
package app.session3

data class CustomerEndedTheSession(
    val sessionStart: Long,
    val sessionEnd: Long,
    val sessionForceClose: Long,
    val sessionId : String
) : SessionState(1)
