/*
 * Builds log message text and publishes LogEvents to the shared buffer that the collector jobs
 * read. Each level method formats its text on the caller's thread. It then launches a coroutine in
 * FlowGlobals.scope that emits the event, so callers never suspend. The short methods at the end
 * are other names that delegate to these.
 */
package app.logging

import android.util.Log

import kotlinx.coroutines.launch
import logging.LogMilestone

object LogHelper {

    @JvmStatic
    fun buildLogMessage(title: String, isHighlighted: Boolean, throwable: Throwable?) = with(title) {
        var textToReturn = this

        if (isHighlighted) {
            textToReturn = "***** ${textToReturn.uppercase()} *****"
        }

        if (throwable != null) {
            val exceptionText = throwable.toString()

            textToReturn += (if (textToReturn.isNotEmpty()) " " else "") + "Exception: $exceptionText"
        }

        textToReturn
    }

    @JvmStatic
    fun formatLogMessage(level: Int, title: String): String {
        // Highlights only when bit 2 of level is clear. Level 6 (binary 110) stays plain, while
        // level 4 (binary 100) gives the starred form used for milestones.
        return buildLogMessage(title, (level and 2) == 0, null)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        // The 6 only selects plain formatting; the event itself carries Log.DEBUG.
        val logMessage = formatLogMessage(6, message)
        FlowGlobals.scope.launch {
            emitLogEvent(
                LogEvent(
                    Log.DEBUG,
                    tag,
                    logMessage
                )
            )
        }
    }

    @JvmStatic
    suspend fun emitLogEvent(logEvent: LogEvent) {
        // This is a suspend call, which is why the level methods wrap it in a launched coroutine.
        FlowGlobals.buffer.emit(logEvent)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        // As in debug, 6 means plain text; the stored level is Log.INFO.
        val logMessage = formatLogMessage(6, message)
        FlowGlobals.scope.launch {
            emitLogEvent(
                LogEvent(
                    Log.INFO,
                    tag,
                    logMessage
                )
            )
        }
    }

    @JvmStatic
    fun verbose(tag: String, message: String) {
        val logMessage = formatLogMessage(6, message)
        FlowGlobals.scope.launch {
            emitLogEvent(
                LogEvent(
                    Log.VERBOSE,
                    tag,
                    logMessage
                )
            )
        }
    }

    @JvmStatic
    fun warning(tag: String, message: String) {
        val logMessage = formatLogMessage(6, message)
        FlowGlobals.scope.launch {
            emitLogEvent(
                LogEvent(
                    Log.WARN,
                    tag,
                    logMessage
                )
            )
        }
    }

    @JvmStatic
    fun logException(tag: String, throwable: Exception) {
        // An empty title gives the text "Exception: <toString>". The throwable is also stored on
        // the event.
        val logMessage = buildLogMessage("", false, throwable)
        FlowGlobals.scope.launch {
            emitLogEvent(
                LogEvent(
                    Log.ERROR,
                    tag,
                    logMessage,
                    throwable
                )
            )
        }
    }

    @JvmStatic
    fun logError(tag: String, message: String, throwable: Throwable?) {
        // The message is never highlighted. A throwable is both appended to the text and stored on
        // the event.
        val logMessage = buildLogMessage(message, false, throwable)
        FlowGlobals.scope.launch {
            emitLogEvent(
                LogEvent(
                    Log.ERROR,
                    tag,
                    logMessage,
                    throwable
                )
            )
        }
    }

    @JvmStatic
    fun logMilestone(milestone: LogMilestone) {
        // Level 4 has bit 2 clear, so the milestone name appears upper-cased between asterisks
        // under the tag MILESTONE.
        val logMessage = formatLogMessage(4, milestone.name)
        FlowGlobals.scope.launch {
            emitLogEvent(
                LogEvent(
                    Log.INFO,
                    "MILESTONE",
                    logMessage
                )
            )
        }
    }

    /** The name some callers use for logError. */
    @JvmStatic
    fun error(tag: String, message: String, throwable: Throwable?) = logError(tag, message, throwable)

    /** The name some callers use for logError. */
    @JvmStatic
    fun logErrorStatic(tag: String, message: String, throwable: Throwable?) = logError(tag, message, throwable)

    /** With a throwable, the name some callers use for logError; without, for info. */
    @JvmStatic
    fun log(tag: String, message: String, throwable: Throwable?) = logError(tag, message, throwable)

    /**
     * Without a throwable, the same call logs at info level.
     */
    @JvmStatic
    fun log(tag: String, message: String) = info(tag, message)

    /** The name some callers use for info. */
    @JvmStatic
    fun logInfo(tag: String, message: String) = info(tag, message)

    /** The name some callers use for logMilestone. */
    @JvmStatic
    fun milestone(milestone: LogMilestone) = logMilestone(milestone)
}
