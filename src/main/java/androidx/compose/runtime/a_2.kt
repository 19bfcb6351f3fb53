package androidx.compose.runtime

import app.logging.LogEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * An app class that the shrinker moved here: the base of the log writers. Each writer takes the
 * log events of the shared buffer (FlowGlobals) in a job on its own scope and writes them to its
 * sink.
 */
abstract class a_2 {
    /** The scope of this writer's jobs. */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** The job started on [scope] for this writer, when one is kept. */
    @JvmField
    var s: Job? = null

    /** The signed-in user's key, which the remote log sends with each event. */
    @JvmField
    var A: String = ""

    /** The name some callers use for [scope]. */
    val f: CoroutineScope
        get() = scope

    /** Writes one event to this writer's sink. */
    open fun write(event: LogEvent) {}

    /** Stops this writer: its jobs end and it takes no more events until started again. */
    open fun l() {
        scope.coroutineContext.cancelChildren()
        s = null
    }

    /** The name some callers use for [l]. */
    fun stop() = l()
}
