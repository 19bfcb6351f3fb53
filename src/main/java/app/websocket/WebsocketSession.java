package app.websocket;

import app.account.ResultDispatcher;
import cancellation.TaskCancellation;
import com.rallaro.polaris.session.websocket.WebsocketConnection;
import observers.CallbackObserver;
import scheduling.TaskScheduler;
import schedulers.DefaultSchedulers;
import subjects.EventSubject;
import subjects.ValueSubject;
import tasks.DisposableTask;
import app.util.HelperUtils;

import java.net.URI;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Tracks a websocket connection and publishes its connection state and events.
 */
public final class WebsocketSession {


    public WebsocketConnection connection;
    public final String host;
    public URI uri;
    public int retryCount;
    public final String url;
    public CallbackObserver retrySubscription;
    public DisposableTask timeoutTask;
    public DisposableTask reconnectTask;
    public final ValueSubject stateSubject;
    public DisposableTask stateDisposable;
    public final EventSubject eventSubject;
    public final ValueSubject state;
    public final EventSubject events;

    public WebsocketSession(ConnectionStateLogger logger, String host) {
        this.host = host;
        this.stateSubject = new ValueSubject();
        // The state is seeded with Initial before the logger subscribes below.
        stateSubject.value.lazySet(ConnectionStates.Initial);
        this.eventSubject = new EventSubject();
        this.state = this.stateSubject;
        this.events = this.eventSubject;
        this.url = HelperUtils.concatThree("wss://", host, "/consoleconnection.ashx?");

        // The subscription is kept so it can be disposed later.
        this.stateDisposable = this.state.subscribe(ConnectionStateLogger.stateLogger, ConnectionStateLogger.stateErrorLogger, io.reactivex.rxjava3.internal.functions.a_2.c);
    }

    public final boolean scheduleReconnect() {
        // Allows retryCount 0 to 3 and returns false from 4 on; this method never changes
        // retryCount.
        if (this.retryCount < 4) {
            // Any pending reconnect or timeout is cancelled so the new delay is the only one
            // pending.
            if ((this.reconnectTask != null) && !this.reconnectTask.isDisposed()) {
                TaskCancellation.cancel(this.reconnectTask);
            }

            if ((this.timeoutTask != null) && !this.timeoutTask.isDisposed()) {
                TaskCancellation.cancel(this.timeoutTask);
            }
            // Waiting is published before the delay starts.
            this.stateSubject.onNext(ConnectionStates.Waiting);
            TimeUnit timeUnit = TimeUnit.SECONDS;
            TaskScheduler scheduler = DefaultSchedulers.DEFAULT;
            Objects.requireNonNull(timeUnit, "unit is null");
            Objects.requireNonNull(scheduler, "scheduler is null");
            // Math.max(2, 0) is 2, a fixed 2-second delay for every attempt.
            long reconnectDelay = Math.max(2, 0);
            this.retrySubscription = new io.reactivex.rxjava3.internal.operators.observable.a_2(reconnectDelay, timeUnit, scheduler).a(new ResultDispatcher(this, 7));
            return true;
        }
      return false;
    }
}
