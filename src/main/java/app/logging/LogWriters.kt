/*
 * Groups the five log writers in one object and exposes them under a second set of names. Each
 * alias returns the very instance passed to the constructor.
 */
package app.logging

class LogWriters(
    val logcatWriter: LogcatWriter, val crashlyticsWriter: CrashlyticsWriter,
    val splunkWriter: SplunkWriter, val trackingWriter: TrackingWriter,
    val logfileWriter: FileLogWriter
) {
    /** The names the Application uses for the writers. */
    val uploader: CrashlyticsWriter
        get() = crashlyticsWriter
    val monitor: LogcatWriter
        get() = logcatWriter
    val recorder: TrackingWriter
        get() = trackingWriter
    val archiver: FileLogWriter
        get() = logfileWriter
    /**
     * Unlike the getter aliases, this is set once at construction and appears to Java as a plain
     * field.
     */
    @JvmField
    val userContext: SplunkWriter = splunkWriter
}
