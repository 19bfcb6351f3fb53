package app.logging

/**
 * Bundles one instance of each log sink so they can be passed around together.
 */
class LogWriters(
    val logcatWriter: LogcatWriter, val crashlyticsWriter: CrashlyticsWriter,
    val splunkWriter: SplunkWriter, val trackingWriter: TrackingWriter,
    val logfileWriter: FileLogWriter
)
