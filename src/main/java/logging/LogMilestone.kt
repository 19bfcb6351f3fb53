package logging

/**
 * Points in the app's life that the log marks with a highlighted line.
 */
enum class LogMilestone {
    LAUNCH,
    QUIT,
    WENT_TO_SETTINGS,
}
