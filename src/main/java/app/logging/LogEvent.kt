/*
 * Holds one log record carried through the shared buffer flow.
 */
package app.logging

data class LogEvent(
    val level: Int,
    val tag: String,
    val message: String,
    val throwable: Throwable? = null,
    val telemetryEventForTracking: TelemetryEvent? = null
)
