/*
 * Carries an event's session id, timestamp and custom key-value pairs together.
 */
package eventmetadata

data class EventMetadata(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, Any?>,
)
