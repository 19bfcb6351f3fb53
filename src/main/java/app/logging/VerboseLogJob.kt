package app.logging

import android.util.Log

/**
 * Suspends the caller while collecting; each event's level is used as the Logcat priority.
 */
suspend fun verboseLogJob() {
    // Mirrors every log event to Logcat
    FlowGlobals.bufferFlow.collect {
        Log.println(it.level, it.tag, it.message)
    }
}
