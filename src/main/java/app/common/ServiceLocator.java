package app.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.rallaro.utils.ViewMarker;

import java.util.Timer;

import app.computerlist.ListenerRegistry;

/**
 * The wake-on-LAN controller. WakeOnLanActivity registers in eventSource and starts a
 * WakeOnLanTask; on success WakeOnLanHandler arms channelTimer (the broker's wake-up timeout) and
 * pollTimer (a HostListTask every 30 s). The first of: the host listed online (onHostReady), a
 * poll error (handleError) or the timeout (onWakeOnLanFinished(1)) ends the wait.
 */
public final class ServiceLocator {
    private static ServiceLocator instance;

    public final ListenerRegistry eventSource = new ListenerRegistry();
    public AsyncTask currentTask;
    /** The poll running (a HostListTask). */
    public AsyncTask hostListTask;
    public Timer channelTimer;
    public Timer pollTimer;
    /** The broker's error code of the last failed wake request (a BrokerErrorCode). */
    public Object lastError;

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    /**
     * Stops both timers and any task still running.
     */
    public synchronized void release() {
        if (channelTimer != null) {
            channelTimer.cancel();
            channelTimer = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        if (hostListTask != null) {
            hostListTask.cancel(true);
            hostListTask = null;
        }
    }

    /**
     * Back to the idle state, before the list is shown again.
     */
    public void reset() {
        release();
        lastError = null;
    }

    /**
     * The wait ended without the host: code 1 is the wake-up timeout, the others are the result
     * codes of the wake or poll request. Each registered screen shows the error.
     */
    public void onWakeOnLanFinished(int code) {
        release();
        for (Object listener : eventSource) {
            if (listener instanceof ViewMarker) {
                ((ViewMarker) listener).showWakeError(code);
            }
        }
    }

    /**
     * A poll found the host online: waiting stops and the waking screen closes, as the caller
     * goes on to authentication.
     */
    public void onHostReady() {
        release();
        for (Object listener : eventSource) {
            if (listener instanceof Activity) {
                ((Activity) listener).finish();
            }
        }
    }

    /**
     * A poll failed with this result code.
     */
    public void handleError(int code) {
        onWakeOnLanFinished(code);
    }
}
