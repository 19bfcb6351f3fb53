package app.logging

import android.util.Log

import kotlinx.coroutines.launch

object LogHelper {

    /**
     * Highlighting runs before the exception text is added, so only the title is uppercased.
     * Example: "start", true, null gives "***** START *****".
     */
    fun buildLogMessage(title: String, isHighlighted: Boolean, throwable: Throwable?) = with(title) {
        var textToReturn = this

        if (isHighlighted) {
            textToReturn = "***** ${textToReturn.uppercase()} *****"
        }

        if (throwable != null) {
            val exceptionText = throwable.toString()

            // The separating space is skipped for an empty title, so the result is then just
            // "Exception: ...".
            textToReturn += (if (textToReturn.isNotEmpty()) " " else "") + "Exception: $exceptionText"
        }

        textToReturn
    }

    fun formatLogMessage(level: Int, title: String): String {
        // Bit 1 of level turns highlighting off: 6 and 2 is 2, so plain; 4 and 2 is 0, so
        // highlighted. Only milestones pass 4.
        return buildLogMessage(title, (level and 2) == 0, null)
    }

    fun debug(tag: String, message: String) {
        val logMessage = formatLogMessage(6, message)
        // Formatting runs on the caller's thread; the emit runs in a launched coroutine, so this
        // returns without waiting for the buffer.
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

    suspend fun emitLogEvent(logEvent: LogEvent) {
        FlowGlobals.buffer.emit(logEvent)
    }

    fun info(tag: String, message: String) {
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

    fun logException(tag: String, throwable: Exception) {
        // The empty title makes the message just the exception text; the throwable is also
        // attached to the event itself.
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

    fun logError(tag: String, message: String, throwable: Throwable?) {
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

    fun logMilestone(milestone: LogMilestone) {
        // Passing 4 highlights the milestone, e.g. a name "app_start" becomes "***** APP_START
        // *****".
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
}
