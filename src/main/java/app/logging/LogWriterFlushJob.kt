/*
 * Passes every buffered log event to the given writer as it is collected.
 */
package app.logging

suspend fun logWriterFlushJob(writer: LogEventWriter) {
    FlowGlobals.bufferFlow.collect {
        writer.write(it)
    }
}
