/*
 * Immutable pair of recordingId and recordingSessionId; equality compares both fields.
 */
package sdk.pendo.io.html

internal data class SRSessionAnalyticsData(
    val recordingId: String,
    val recordingSessionId: String
)
