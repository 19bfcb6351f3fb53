package app.logging

class SplunkWriterCoroutine(private val writer: SplunkWriter) {

    /**
     * Suspends for as long as the shared flow keeps emitting. Each emitted value becomes the force
     * flag of flushEvents.
     */
    suspend fun run() {
        //Hand every value emitted on the shared flow to the writer
        FlowGlobals.bufferFlow.collect { writer.flushEvents(it) }
    }
}
