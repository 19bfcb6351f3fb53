package app.logging

/**
 * An analytics event that travels with a log event, for the tracking writer.
 */
class TelemetryEvent(@JvmField val name: String, @JvmField val properties: Map<String, Any?> = emptyMap())
