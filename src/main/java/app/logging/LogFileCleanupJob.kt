/*
 * Deletes old daily log files, then consumes the shared log flow for the file writer. A file in
 * Logs/ with the log prefix and the .txt suffix is removed unless it matches the writer's current
 * or previous day's path. prepareLogFile must therefore run first for those two files to be kept.
 * An exception during cleanup is logged, and the job still goes on to collect events.
 */
package app.logging

import android.content.Context

import java.io.File
import java.util.ArrayList

suspend fun logFileCleanupJob(fileLogWriter: FileLogWriter, context: Context) {
    try {
        var executeCleanup = true
        val externalFilesDir = context.getExternalFilesDir(null)
        var targetDirectory = externalFilesDir.toString() + "/Logs"

        File(targetDirectory).run {
            // An unwritable or missing directory skips deletion, but the collection below still
            // runs.
            if (!canWrite()) {
                executeCleanup = false
            }

            if (executeCleanup) {
                // Adds a separator so the directory and a listed name join into a full path.
                if (!targetDirectory.endsWith("/")) {
                    targetDirectory += "/"
                }

                // Names are gathered first and deleted only after the listing loop has finished.
                val filesForDeletion = ArrayList<String>()
                list()?.let {
                    for (item in it) {
                        var itemIsSafeToRemove = true

                        // The leading slash makes this compare whole file names, so a file whose
                        // name only ends the same way is not spared.
                        if (fileLogWriter.currentLogPath != null && fileLogWriter.currentLogPath!!.endsWith("/$item")) {
                            itemIsSafeToRemove = false
                        }

                        if (fileLogWriter.previousLogPath != null && fileLogWriter.previousLogPath!!.endsWith("/$item")) {
                            itemIsSafeToRemove = false
                        }

                        // We only clean up old log file names
                        if (!item.startsWith("RallaRoMobileLog") || !item.endsWith(".txt")) {
                            itemIsSafeToRemove = false
                        }

                        if (itemIsSafeToRemove) {
                            filesForDeletion.add(item)
                        }
                    }
                }

                for (itemForDeletion in filesForDeletion) {
                    val fullPathToDelete = targetDirectory + itemForDeletion
                    // A failed delete is logged, and the remaining files are still tried.
                    if (!File(fullPathToDelete).delete()) {
                        LogHelper.logError("LogfileWriter", "Cannot delete log file: $fullPathToDelete",  null)
                    }
                }
            }
        }
    } catch (ex: Exception) {
        LogHelper.logError("LogfileWriter", "Cannot maintain log files because: ", ex)
    }

    // Runs for as long as the flow is collected, turning each event into a line in the day's file.
    FlowGlobals.bufferFlow.collect {
        fileLogWriter.write(it)
    }
}
