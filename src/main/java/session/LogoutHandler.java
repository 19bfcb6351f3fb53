package session;

import android.util.Log;

import app.logging.LogHelper;
import com.mivilin.mediaclientlibjava.LoggerListener;

/**
 * One class under several names (session., app.extras.): the handler the Application gives
 * CommonUtils (its sessionManager, kind 8) for the older app's sign-in session, and the media
 * SDK's logger (kind 7), which passes the SDK's log lines to the app's log at their priority.
 */
public final class LogoutHandler implements LoggerListener {
    public final int kind;

    public LogoutHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onLog(int level, String message) {
        if (level >= Log.ERROR) {
            LogHelper.logError("MediaClientLib", message, null);
        } else if (level == Log.WARN) {
            LogHelper.warning("MediaClientLib", message);
        } else if (level == Log.INFO) {
            LogHelper.info("MediaClientLib", message);
        } else {
            LogHelper.debug("MediaClientLib", message);
        }
    }
}
