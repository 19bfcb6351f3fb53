package logging

import androidx.compose.runtime.a_2
import app.logging.ComposeScopeState
import app.logging.FlowGlobals
import app.logging.MilestoneEmitter
import app.logging.SplunkWriter
import app.logging.SplunkWriterCoroutine
import app.logging.logWriterFlushJob
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/*
 * The jobs that the Application starts on the log writers' scopes (through Launcher.launch). Each
 * runs for as long as its scope: it takes the events of the shared log buffer to its writer.
 */

/** The crash reporter's writer takes every event. */
fun UploadJob(writer: a_2, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit = {
    logWriterFlushJob(writer)
}

/** The remote log queue takes every event. */
fun SplunkJob(writer: a_2, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit = {
    SplunkWriterCoroutine(writer as SplunkWriter).run()
}

/** Logcat takes the events at or above [minLevel] (and the logcat writer's limit). */
fun MonitorJob(minLevel: Int, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit = {
    FlowGlobals.bufferFlow.collect { if (it.level >= minLevel) ComposeScopeState.print(it) }
}

/** The milestone tracker takes every event. */
fun RecorderJob(writer: a_2, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit = {
    FlowGlobals.bufferFlow.collect(MilestoneEmitter)
}
