package app.logging;

import io.sentry.Sentry;

/**
 * The crash reporter's writer: each event becomes a breadcrumb "LEVEL/tag: message" of the crash
 * reporter (Sentry), and an error's throwable is captured.
 */
public final class ComposeStateRecord extends androidx.compose.runtime.a_2 {
    private static final String[] LEVELS = {null, null, "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR"};

    @Override
    public void write(LogEvent event) {
        int level = event.getLevel();
        if (level < 2 || level > 6) return;
        Sentry.addBreadcrumb(LEVELS[level] + "/" + event.getTag() + ": " + event.getMessage());
        if (level == 6 && event.getThrowable() != null) {
            Sentry.captureException(event.getThrowable());
        }
    }
}
