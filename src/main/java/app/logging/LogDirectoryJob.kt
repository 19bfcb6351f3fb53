/*
 * Forwards every event from the shared buffer flow to the given sink.
 */
package app.logging

suspend fun logDirectoryJob(sink: LogEventSink) {
    FlowGlobals.bufferFlow.collect {
        sink.write(it)
    }
}
