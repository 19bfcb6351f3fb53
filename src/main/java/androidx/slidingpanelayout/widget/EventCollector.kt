/*
 * Routes each emitted value to one of nine handlers picked by the constructor's kind, casting
 * delegate and value to the types that handler expects. Kinds 0 to 3 relayout a SlidingPaneLayout,
 * store a session state, force a session refresh, or capture a value and abort collection. Kinds 4
 * to 7 turn a LogEvent into a telemetry background task, a logcat call, a log file line or a
 * queued JSON payload. Any other kind pushes a float into an animated state. If a kind is paired
 * with the wrong delegate or value type, its cast throws a ClassCastException.
 */
package androidx.slidingpanelayout.widget

import app.account.ResultDispatcher
import android.util.Log
import android.view.animation.PathInterpolator
import androidx.transition.ChangeBounds
import androidx.window.layout.g_2
import app.compose.AnimatedValueHolder
import ef.h_2
import io.sentry.android.core.SentryLogcatAdapter
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.AbortFlowException
import app.logging.FileLogWriter
import app.logging.LogEvent
import app.logging.SplunkLogItem
import app.logging.SplunkWriter
import firebase.installations.LogTask
import app.session.StateValue
import app.session.ValueHolder
import storage.FailureState
import storage.SessionController
import telemetry.Telemetry
import transitions.TransitionHelper
import app.update.ActivitySessionBinding

/** Flow collector whose handling of each emitted value is selected by [kind]. */
class EventCollector(
    val delegate: Any?,
    val kind: Int
) : h_2<Any?> {

    /**
     * Runs once per upstream emission and keeps no state of its own, so each call depends only on
     * kind, delegate and the incoming value.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val layoutInfo = value as g_2
                val binding = delegate as ActivitySessionBinding
                // A null dispatcher makes the emission a no-op, so layout info that arrives before
                // the binding has a dispatcher is dropped rather than cached.
                val dispatcher = (binding.dispatcher as ResultDispatcher?) ?: return
                val slidingPaneLayout = dispatcher.target as SlidingPaneLayout

                slidingPaneLayout.K0 = layoutInfo
                val transition = ChangeBounds().apply {
                    duration = 300
                    interpolator = PathInterpolator(0.2f, 0f, 0f, 1f)
                }
                // The transition is started before layout is requested, and the new layout info
                // has already been stored on the pane.
                TransitionHelper.beginDelayedTransition(slidingPaneLayout, transition)
                slidingPaneLayout.requestLayout()
                Unit
            }
            1 -> {
                val newState = value as StateValue
                val holder = delegate as ValueHolder
                // The emitted value is ignored except as the new state.
                holder.state.set(newState)
            }
            2 -> {
                val controller = delegate as SessionController
                // The emitted value itself is never read; every emission only triggers this check.
                val current = controller.stateHolder.current()
                if (current !is FailureState) {
                    // A forced refresh happens on each emission unless the controller is currently
                    // in FailureState.
                    controller.refresh(forceRefresh = true)
                }
            }
            3 -> {
                // Keeps the received value and stops the upstream flow.
                @Suppress("UNCHECKED_CAST")
                val ref = delegate as Ref.ObjectRef<Any?>
                ref.element = value
                // Passing this collector as the owner ties the abort to this collection, and the
                // rest of the handler never runs.
                throw AbortFlowException(this)
            }
            4 -> {
                val event = value as LogEvent
                val msg = event.message
                val tag = event.tag
                // Levels 2 to 6 are forwarded; anything else, such as 7, is dropped. For example,
                // level 5 with tag "Net" and message "x" submits "WARN/Net: x".
                when (event.level) {
                    2 -> {
                        val core = Telemetry.getInstance().core
                        // Elapsed time is milliseconds since the telemetry core's startTime and is
                        // recomputed for each event.
                        val elapsed = System.currentTimeMillis() - core.startTime
                        core.workers.background.submit(LogTask(core, elapsed, "VERBOSE/$tag: $msg", 0))
                    }
                    3 -> {
                        val core = Telemetry.getInstance().core
                        val elapsed = System.currentTimeMillis() - core.startTime
                        core.workers.background.submit(LogTask(core, elapsed, "DEBUG/$tag: $msg", 0))
                    }
                    4 -> {
                        val core = Telemetry.getInstance().core
                        val elapsed = System.currentTimeMillis() - core.startTime
                        core.workers.background.submit(LogTask(core, elapsed, "INFO/$tag: $msg", 0))
                    }
                    5 -> {
                        val core = Telemetry.getInstance().core
                        val elapsed = System.currentTimeMillis() - core.startTime
                        core.workers.background.submit(LogTask(core, elapsed, "WARN/$tag: $msg", 0))
                    }
                    6 -> {
                        val core = Telemetry.getInstance().core
                        val elapsed = System.currentTimeMillis() - core.startTime
                        core.workers.background.submit(LogTask(core, elapsed, "ERROR/$tag: $msg", 0))
                        val throwable = event.throwable
                        if (throwable != null) {
                            val errorCore = Telemetry.getInstance().core
                            // Only ERROR events carry their throwable onward, as a second task
                            // submitted after the text line.
                            errorCore.workers.background.submit(sdk.pendo.io.b8.g_2(errorCore, throwable))
                        }
                    }
                    else -> Unit
                }
            }
            5 -> {
                val event = value as LogEvent
                val msg = event.message
                val tag = event.tag
                // Levels 2 to 4 go to android.util.Log. Levels 5 and 6 go through
                // SentryLogcatAdapter, and any other level is dropped.
                when (event.level) {
                    2 -> Log.v(tag, msg)
                    3 -> Log.d(tag, msg)
                    4 -> Log.i(tag, msg)
                    5 -> SentryLogcatAdapter.w(tag, msg)
                    6 -> SentryLogcatAdapter.e(tag, msg)
                    else -> Unit
                }
            }
            6 -> {
                val event = value as LogEvent
                val state = delegate as FileLogWriter
                val builder = state.buffer
                val context = state.appContext
                // Writes nothing until an app context exists and the log file can be prepared.
                if (context != null && state.prepareLogFile(context)) {
                    try {
                        // The builder is shared by every call on this writer, so it is cleared
                        // first. Otherwise the previous line would be prefixed to this one.
                        builder.setLength(0)
                        val logText = builder
                            .append(FileLogWriter.timestampFormat.format(Date(System.currentTimeMillis())))
                            .append(" - ")
                            .append(FileLogWriter.levelNames[event.level])
                            .append(" - ")
                            .append(event.tag)
                            .append(" - ")
                            .append(event.message)
                            .append("\r\n")
                            .toString()
                        // With no open writer, the line is built but discarded.
                        state.writer?.let { writer ->
                            writer.append(logText)
                            writer.flush()
                        }
                    } catch (ex: Exception) {
                        SentryLogcatAdapter.e("LogfileWriter", "Disabled because: ", ex)
                        // Any exception thrown while building or writing the line disables the
                        // file writer, and the error is reported once through logcat.
                        state.disable()
                    }
                }
            }
            7 -> {
                val event = value as LogEvent
                val writer = delegate as SplunkWriter
                // Events below level 4 are skipped. A level above 7 falls to the else branch,
                // which returns from emit without queueing.
                if (event.level >= 4) {
                    val levelText = when (event.level) {
                        7 -> "Assert"
                        6 -> "Error"
                        5 -> "Warning"
                        4 -> "Info"
                        3 -> "Debug"
                        else -> return
                    }
                    val category = event.tag
                    // Escapes backslashes, quotes and control characters so the message stays a valid JSON string.
                    val sanitizedMessage = event.message
                        .replace("\\", "\\\\", false)
                        .replace("\"", "\\\"", false)
                        .replace(Regex("[\\u0000-\\u001F]")) { "\\u%04x".format(it.value[0].code) }
                    val queue = writer.pendingEvents
                    // The size check and the add share one lock on the queue, so the cap still
                    // holds when several threads emit at once.
                    synchronized(queue) {
                        // The queue is capped at 1000 pending entries.
                        if (writer.pendingEvents.size >= 1000) {
                            // At 1000 pending entries, the event is dropped and only this error is
                            // logged.
                            SentryLogcatAdapter.e(
                                "SplunkWriter",
                                "Max log queue size reached! The other threads suppress the worker thread."
                            )
                        } else {
                            val timestamp = writer.dateFormat.format(Date(System.currentTimeMillis()))
                            val currentSession = writer.session
                            // A session without an id produces an empty sessionId field instead of
                            // the text "null".
                            val sessionId = currentSession.id ?: ""
                            // Only the message is escaped; category and cipUserKey are inserted as
                            // they are.
                            val payload = "{ \"cipUserKey\": \"" + writer.cipUserKey + "\", \"level\": \"" +
                                levelText + "\", \"category\": \"" + category + "\", \"message\": \"" +
                                sanitizedMessage + "\", \"time\": \"" + timestamp + "\", \"sessionId\": \"" +
                                sessionId + "\" }"
                            val item = SplunkLogItem(payload)
                            writer.pendingEvents.add(item)
                        }
                    }
                }
            }
            else -> {
                // Any Number is accepted; for example, an Int 3 becomes 3.0f.
                val sample = (value as Number).toFloat()
                val holder = delegate as AnimatedValueHolder
                holder.floatState.setValue(sample)
            }
        }
    }
}
