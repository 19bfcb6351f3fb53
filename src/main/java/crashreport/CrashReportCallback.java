/*
 * Serves as one of two callbacks, picked by the constructor used, with four shared Object fields
 * cast back by each callback. The ReportRateLimiter form is the transport's schedule callback and
 * completes a TaskCompletionSource with the report. When waitForCompletion is set, it first waits
 * up to two seconds on a latch that a helper thread counts down. The Session.State form is a
 * Sentry scope callback that passes its stored values and the scope to InternalSentrySdk.a.
 * Calling the callback that does not match the constructor fails with ClassCastException.
 */
package crashreport;

import androidx.appcompat.app.u_2;

import com.google.android.gms.tasks.TaskCompletionSource;

import firebase.installations.SessionReport;

import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.SentryOptions;
import io.sentry.Session;
import io.sentry.android.core.InternalSentrySdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import transport.ScheduleCallback;

public final class CrashReportCallback implements ScheduleCallback, ScopeCallback {
    public final Object subject;
    public final Object holder;
    /**
     * In the transport form this comes from ReportRateLimiter.sendReport and is true only within
     * 2000 ms of the limiter's creation.
     */
    public final boolean waitForCompletion;
    public final Object payload;

    public CrashReportCallback(ReportRateLimiter subject, TaskCompletionSource holder, boolean waitForCompletion, SessionReport payload) {
        this.subject = subject;
        this.holder = holder;
        this.waitForCompletion = waitForCompletion;
        this.payload = payload;
    }

    public CrashReportCallback(Session.State subject, boolean waitForCompletion, AtomicReference atomicReference, SentryOptions options) {
        this.subject = subject;
        this.waitForCompletion = waitForCompletion;
        this.holder = atomicReference;
        this.payload = options;
    }

    @Override
    public final void onSchedule(Exception exception) {
        ReportRateLimiter rateLimiter = (ReportRateLimiter) this.subject;
        final TaskCompletionSource completionSource = (TaskCompletionSource) this.holder;
        final SessionReport report = (SessionReport) this.payload;
        if (exception != null) {
            // A scheduling failure completes the task with that exception and skips the wait.
            // trySet leaves an already completed task unchanged.
            completionSource.trySetException(exception);
            return;
        }
        if (this.waitForCompletion) {
            boolean interrupted = false;
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // A new thread runs u_2 with the limiter and the latch, and the wait below is bounded
            // by that latch.
            new Thread(new u_2(3, rateLimiter, countDownLatch)).start();
            final int timeoutSeconds = 2;
            TimeUnit timeUnit = TimeUnit.SECONDS;
            ExecutorService executorService = com.google.firebase.crashlytics.internal.common.b_2.a;
            try {
                long nanos = timeUnit.toNanos(timeoutSeconds);
                long deadlineNanos = System.nanoTime() + nanos;
                // Keep waiting through interrupts until the latch opens or the time is up.
                while (true) {
                    try {
                        // The loop ends on the first await that returns, whether the latch opened
                        // or the time ran out. In both cases the task then completes with the
                        // report.
                        countDownLatch.await(nanos, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException unused) {
                        interrupted = true;
                        // The remaining time is recomputed from the fixed deadline. An interrupt
                        // after 0.5 s leaves about 1.5 s; if it leaves zero or less, the next
                        // await returns at once.
                        nanos = deadlineNanos - System.nanoTime();
                    }
                }
                if (interrupted) {
                    // The interrupt swallowed in the loop is raised again on this thread once
                    // waiting is over.
                    Thread.currentThread().interrupt();
                }
                completionSource.trySetResult(report);
            } catch (Throwable th) {
                // The interrupt flag is also restored if anything is thrown, before the throwable
                // is passed on.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw th;
            }
        } else {
            completionSource.trySetResult(report);
        }
    }

    @Override
    public final void run(IScope iScope) {
        // Passes the stored session state, flag, reference and options to InternalSentrySdk.a
        // along with the scope Sentry supplies.
        InternalSentrySdk.a((Session.State) this.subject, this.waitForCompletion, (AtomicReference) this.holder, (SentryOptions) this.payload, iScope);
    }
}
