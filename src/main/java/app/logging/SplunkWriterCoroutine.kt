package app.logging

class SplunkWriterCoroutine(private val writer: SplunkWriter) {

    /**
     * Suspends for as long as the shared flow keeps emitting. Each emitted event is queued by the
     * writer; its worker thread sends the batches.
     */
    suspend fun run() {
        //Hand every value emitted on the shared flow to the writer
        FlowGlobals.bufferFlow.collect { writer.write(it) }
    }
}
