/*
 * Sends crash reports to a transport and keeps a level from 0 to 100 that follows how long its
 * queue stays full. The constructor reads the queue size, a step value and an interval in seconds
 * from SettingsData. It builds a single-thread executor on a bounded queue of that size.
 * updateLevel moves the level by one for each whole interval since the last change: up while the
 * queue is full, down otherwise. sendReport wraps the report in a top-priority transport event. It
 * hands the event to the transport with a CrashReportCallback that completes the caller's
 * TaskCompletionSource.
 */
package crashreport;

import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.b1_2;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.settings2.SettingsData;

import firebase.installations.SessionReport;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.telemetry.MultiTaskHandler;

import reports.CrashReportData;

import transport.EventPriority;
import transport.TransportEvent;

public final class ReportRateLimiter {
    public final double maxQueueSize;
    public final double stepFactor;
    public final long intervalMillis;
    public final b1_2 transport;
    public final MultiTaskHandler listener;
    public final long startTime;
    public final int queueCapacity;
    public final ArrayBlockingQueue queue;
    public final ThreadPoolExecutor executor;
    public int currentLevel;
    public long lastUpdateMillis;

    public ReportRateLimiter(b1_2 transport, SettingsData settingsData, MultiTaskHandler listener) {
        double queueSize = settingsData.ratioX;
        double step = settingsData.ratioY;
        // count is in seconds and becomes milliseconds, e.g. 60 gives 60000. A count of zero makes
        // updateLevel's division throw ArithmeticException.
        long interval = settingsData.count * 1000L;
        this.maxQueueSize = queueSize;
        this.stepFactor = step;
        this.intervalMillis = interval;
        this.transport = transport;
        this.listener = listener;
        this.startTime = SystemClock.elapsedRealtime();
        // The double is truncated for the queue bound, e.g. 10.7 gives 10. A value below 1 makes
        // the ArrayBlockingQueue constructor throw IllegalArgumentException.
        int capacity = (int) queueSize;
        this.queueCapacity = capacity;
        this.queue = new ArrayBlockingQueue(capacity);
        // One core and one maximum thread with this bounded queue, so tasks run one at a time and
        // at most capacity wait.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, this.queue);
        this.executor = threadPoolExecutor;
        this.currentLevel = 0;
        this.lastUpdateMillis = 0;
    }

    public final int updateLevel() {
        int newLevel;

        // The first call starts the clock, so it sees zero elapsed periods and returns the current
        // level.
        if (lastUpdateMillis == 0L) {
            lastUpdateMillis = System.currentTimeMillis();
        }

        int elapsedPeriods =
                (int) ((System.currentTimeMillis() - lastUpdateMillis) / intervalMillis);
        // A full queue pushes the level up, capped at 100. Otherwise it falls, floored at 0.
        if (queue.size() == queueCapacity) {
            newLevel = Math.min(100, currentLevel + elapsedPeriods);
        } else {
            newLevel = Math.max(0, currentLevel - elapsedPeriods);
        }

        int currentSpeedLevel = currentLevel;

        if (currentSpeedLevel != newLevel) {
            currentLevel = newLevel;

            // The timestamp moves only when the level changes, so partial intervals add up across
            // calls. With a 60000 ms interval, level 3, a non-full queue and 130000 ms elapsed,
            // there are 2 periods and the level becomes 1.
            lastUpdateMillis = System.currentTimeMillis();
        }

        return currentLevel;
    }

    public final void sendReport(final SessionReport report, final TaskCompletionSource completionSource) {
        StringBuilder sb2 = new StringBuilder("Sending report through Google DataTransport: ");
        sb2.append(report.reportId);
        String message = sb2.toString();
        // 3 is Log.DEBUG; the message is only written when that level is enabled for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", message, null);
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Reports sent within 2 s of construction make the callback wait on its latch before
        // completing the task.
        boolean useMaxPriority = elapsedRealtime - this.startTime < 2000;
        CrashReportData data = report.crashReport;
        // The event always carries HIGHEST priority; the timing above only decides the callback's
        // waiting.
        TransportEvent request = new TransportEvent(data, EventPriority.HIGHEST, null);
        CrashReportCallback callback = new CrashReportCallback(this, completionSource, useMaxPriority, report);
        this.transport.i(request, callback);
    }
}
