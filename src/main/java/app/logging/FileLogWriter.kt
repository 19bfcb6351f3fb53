/*
 * Writes log events as text lines into one file per day under the app's external files directory,
 * opening and reopening that file as needed. prepareLogFile works out today's path, reopens the
 * writer when the file is missing or the date has changed, and records yesterday's path. write
 * calls prepareLogFile before every line, so appContext must be set first or nothing is written.
 * disable and the overridden l() close the file and clear the path state, so the next write opens
 * it again. The cleanup job reads currentLogPath and previousLogPath to decide which files to
 * keep.
 */
package app.logging

import android.content.Context

import io.sentry.instrumentation.file.SentryFileWriter

import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date

import io.sentry.android.core.SentryLogcatAdapter

class FileLogWriter : androidx.compose.runtime.a_2() {
    /**
     * Set once a file is open. While it is true, prepareLogFile skips all checks for 5000 ms after
     * lastSetupTime.
     */
    var initialized = false
    var lastSetupTime: Long = 0

    /**
     * currentFile and currentLogPath name the day's open file. previousLogPath is the day before,
     * kept so that cleanup spares that file too.
     */
    var currentFile: File? = null
    var currentLogPath: String? = null
    var previousLogPath: String? = null

    /**
     * Appends go through this; it is null until a file opens and again after disable.
     */
    var writer: PrintWriter? = null

    var appContext: Context? = null

    /**
     * Reused by every write call and cleared at the start of each one.
     */
    val buffer = StringBuilder()

    fun prepareLogFile(context: Context): Boolean {
        val n = System.currentTimeMillis() - this.lastSetupTime

        // This is the fast path. For example, with setup at 0 ms, a call at 3000 ms returns at
        // once, while a call at 6000 ms checks the date and file again.
        if (this.initialized && n <= 5000L) {
            return true
        }

        // Stamped before the checks run, but the window only takes effect once initialized is
        // true.
        this.lastSetupTime = System.currentTimeMillis()

        val externalFilesDir = context.getExternalFilesDir(null)

        if (externalFilesDir != null) {
            val externalFilesDirRoot = externalFilesDir.toString()

            // Refuses to log when the storage root can't be written, so no Logs directory is
            // created there.
            if (!File(externalFilesDirRoot).canWrite()) {
                SentryLogcatAdapter.e(LOG_TAG, "Disabled because we can't write storage!")
                return false
            }

            val directoryObject: File
            try {
                directoryObject = File("$externalFilesDirRoot/Logs")
                if (!directoryObject.exists()) {
                    directoryObject.mkdirs()
                }
            } catch (e: Exception) {
                SentryLogcatAdapter.e(LOG_TAG, "Disabled because storage isn't accessible!")
                return false
            }

            // One file per calendar day, named Logs/RallaRoMobileLog_yyyy-MM-dd.txt; the cleanup
            // job matches this prefix and suffix.
            val filePath = directoryObject.path + "/RallaRoMobileLog_" + SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis())) + ".txt"
            val currentFile = this.currentFile

            // Reopens when no file is held, when the file was deleted, or when today's date in the
            // path differs from the open one, for example just after midnight.
            if (currentFile == null || !currentFile.exists() || (currentLogPath == null || !currentLogPath!!.equals(filePath, false))) {
                this.currentLogPath = filePath
                // The old writer is closed before it is replaced, so only one handle is left open.
                this.writer?.close()
                this.writer = null
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val timestamp = System.currentTimeMillis() - 86400000 // yesterday
                // 86400000 ms is one day, so this names yesterday's file, which cleanup must keep.
                this.previousLogPath = directoryObject.path + "/RallaRoMobileLog_" + simpleDateFormat.format(Date(timestamp)) + ".txt"

                try {
                    this.currentFile = File(this.currentLogPath!!)
                    val fileExists = this.currentFile!!.exists()
                    // The second argument appends when the file already exists, so a restart on
                    // the same day continues that file instead of truncating it.
                    val fileWriter: Writer = SentryFileWriter(this.currentLogPath!!, fileExists)
                    this.writer = PrintWriter(fileWriter)
                } catch (e: IOException) {
                    SentryLogcatAdapter.e(LOG_TAG, "Disabled because: ", e)
                    return false
                }

                LogHelper.debug(LOG_TAG, "Setup/update finished. Logs will be stored in ${this.currentLogPath}")
            }

            // Also reached when the open file is still valid, so every successful check starts a
            // new 5000 ms window.
            this.initialized = true
            return true
        } else {
            SentryLogcatAdapter.e(LOG_TAG, "Disabled because we can't get external storage path!")
            return false
        }
    }

    /** The name some callers use for prepareLogFile. */
    fun canWriteLog(context: Context): Boolean = prepareLogFile(context)

    /** The writer's job: removes old log files, then writes each event of the buffer. */
    suspend fun openLogFile(context: Context) = logFileCleanupJob(this, context)

    /** Appends one line "<time> - <level name> - tag - message" and CRLF to the day's file. */
    override fun write(event: LogEvent) {
        val context = appContext
        if (context != null && prepareLogFile(context)) {
            try {
                // Clears the shared builder so that the previous line's text doesn't carry over.
                buffer.setLength(0)
                val logText = buffer
                    .append(timestampFormat.format(Date(System.currentTimeMillis())))
                    .append(" - ")
                    .append(levelNames[event.level])
                    .append(" - ")
                    .append(event.tag)
                    .append(" - ")
                    .append(event.message)
                    .append("\r\n")
                    .toString()
                // Flushing after each line puts it on disk at once. With no writer, the line is
                // dropped.
                writer?.let {
                    it.append(logText)
                    it.flush()
                }
            } catch (ex: Exception) {
                // A failure while formatting or writing disables the writer.
                SentryLogcatAdapter.e(LOG_TAG, "Disabled because: ", ex)
                // Resets the state, so the next event tries to open the file again from scratch.
                disable()
            }
        }
    }

    /** Closes the file; the next write opens it again. */
    fun disable() {
        // Clearing currentLogPath and initialized forces prepareLogFile's full path on its next
        // call.
        writer?.close()
        writer = null
        currentFile = null
        currentLogPath = null
        initialized = false
    }

    /**
     * Runs the base class's l() first, then closes the file.
     */
    override fun l() {
        super.l()
        disable()
    }

    companion object {
        private const val LOG_TAG = "LogfileWriter"

        var maxRetries = 3
        /**
         * Formats the time column to milliseconds. levelNames maps the android.util.Log priorities
         * 2 to 6 to the level column.
         */
        val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
        val levelNames = mapOf(
            2 to "VERBOSE",
            3 to "DEBUG",
            4 to "INFO",
            5 to "WARNING",
            6 to "ERROR"
        )
    }
}
