/*
 * Wrap-up state that SessionManager publishes when the backend reports the technician ended the
 * session.
 */
package app.session3

internal data class TechnicianEndedTheSession(
    val sessionStart: Long,
    val sessionEnd: Long,
    val sessionForceClose: Long,
    val sessionId: String,
) : SessionState(1)
