package app.session

/**
 * Immutable snapshot of one session's identifiers, event time and collection status; equality and
 * copy come from the data class.
 */
data class SessionInfo(
  /** Session identifier of the current session. */
  val sessionId: String,

  /** Session identifier of the first session. */
  val firstSessionId: String,

  /** Index of the current session. */
  val sessionIndex: Int,

  /** Timestamp of the event, in microseconds. */
  val eventTimestampUs: Long,

  /** The data collection status of the current [SessionInfo]. */
  val dataCollectionStatus: Log2,

  /** The Firebase installation id; may be null. */
  val firebaseInstallationId: String?,

  /** The Firebase authentication token. */
  val firebaseAuthenticationToken: String,
)
