package app.logging;

import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * The logcat writer: events at or above the level limit go to logcat, warnings and errors through
 * Sentry's logcat adapter.
 */
public final class ComposeScopeState extends androidx.compose.runtime.a_2 {
    /**
     * Mutable static starting at 4, shared by every instance of the class.
     */
    public static int limit = 4;

    @Override
    public void write(LogEvent event) {
        print(event);
    }

    public static void print(LogEvent event) {
        if (event.getLevel() < limit) return;
        String tag = event.getTag();
        String msg = event.getMessage();
        switch (event.getLevel()) {
            case Log.VERBOSE: Log.v(tag, msg); break;
            case Log.DEBUG: Log.d(tag, msg); break;
            case Log.INFO: Log.i(tag, msg); break;
            case Log.WARN: SentryLogcatAdapter.w(tag, msg); break;
            case Log.ERROR: SentryLogcatAdapter.e(tag, msg); break;
            default: break;
        }
    }
}
