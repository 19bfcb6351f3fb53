/*
 * Keeps the connection state in a BehaviorSubject that starts at Initial and exposes it as state,
 * next to a PublishSubject of backend messages exposed as events. scheduleReconnect drives
 * retries: while retryCount is below 4 it drops the current connection's subscriptions, publishes
 * Waiting, and starts a two-second timer on the computation scheduler that calls reconnect.
 * reconnect builds a WebsocketConnection from the uri field and hands its message and event
 * streams to handlers that receive this session. It then connects, disposes the timer and
 * increments retryCount. The constructor never sets uri; reconnect reads whatever value the field
 * holds at call time.
 */
package app.websocket;

import com.rallaro.polaris.session.protocol.Messages;
import com.rallaro.polaris.session.websocket.WebsocketConnection;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import app.util.HelperUtils;

import java.net.URI;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Tracks a websocket connection and publishes its connection state and events.
 */
public final class WebsocketSession {


    /**
     * Latest connection created by reconnect; null until reconnect first runs.
     */
    public WebsocketConnection websocketConnection;
    public final String host;
    /**
     * Not set by the constructor; each reconnect passes its current value to the new connection.
     */
    public URI uri;
    /**
     * scheduleReconnect only schedules while this is below 4, so from 0 it allows four scheduled
     * attempts before returning false.
     */
    public int retryCount;
    /**
     * Built once in the constructor from the host placed between a fixed wss scheme piece and a
     * path piece.
     */
    public final String url;
    /**
     * Pending timer from scheduleReconnect; reconnect disposes it, if still live, once the new
     * connection has been started.
     */
    public Disposable retrySubscription;
    /**
     * Holds the subscription to the current connection's message stream, and is disposed before a
     * retry is scheduled.
     */
    public Disposable timeoutTask;
    /**
     * Holds the subscription to the current connection's event stream, and is also disposed before
     * a retry is scheduled.
     */
    public Disposable reconnectTask;
    public final BehaviorSubject<ConnectionState> stateSubject;
    public Disposable stateDisposable;
    public final PublishSubject<Messages.FromBackend> eventSubject;
    /**
     * Same object as stateSubject, and events is the same object as eventSubject; no copies are
     * made.
     */
    public final BehaviorSubject<ConnectionState> state;
    public final PublishSubject<Messages.FromBackend> events;

    public WebsocketSession(ConnectionStateLogger logger, String host) {
        this.host = host;
        this.stateSubject = BehaviorSubject.createDefault(ConnectionStates.Initial);
        this.eventSubject = PublishSubject.create();
        this.state = this.stateSubject;
        this.events = this.eventSubject;
        this.url = HelperUtils.concatThree("wss://", host, "/consoleconnection.ashx?");

        // Subscribed at construction, so the state logger receives Initial at once, because a
        // BehaviorSubject replays its current value to new subscribers.
        this.stateDisposable = this.state.subscribe(ConnectionStateLogger.Companion.getStateLogger(), ConnectionStateLogger.Companion.getStateErrorLogger(), Functions.EMPTY_ACTION);
    }

    public final boolean scheduleReconnect() {
        // Caps retries: at retryCount 3 one more is scheduled, while at 4 the method returns false
        // without touching state or subscriptions.
        if (this.retryCount < 4) {
            // Stops the old connection's messages and events from reaching this session while it
            // waits for the next attempt.
            if ((this.reconnectTask != null) && !this.reconnectTask.isDisposed()) {
                this.reconnectTask.dispose();
            }

            if ((this.timeoutTask != null) && !this.timeoutTask.isDisposed()) {
                this.timeoutTask.dispose();
            }
            // Published before the timer starts, so observers see Waiting for the whole delay.
            this.stateSubject.onNext(ConnectionStates.Waiting);
            TimeUnit timeUnit = TimeUnit.SECONDS;
            Scheduler scheduler = Schedulers.computation();
            Objects.requireNonNull(timeUnit, "unit is null");
            Objects.requireNonNull(scheduler, "scheduler is null");
            // Evaluates to 2, so each scheduled retry waits two seconds.
            long reconnectDelay = Math.max(2, 0);
            // The timer emits once after the delay, and reconnect then runs on a
            // computation-scheduler thread.
            this.retrySubscription = Observable.timer(reconnectDelay, timeUnit, scheduler).subscribe(tick -> reconnect());
            // True means a retry is now pending; false comes only from the retry cap.
            return true;
        }
      return false;
    }

    /**
     * Opens a fresh connection. Both streams are subscribed before connect() so the listeners are
     * in place when the connection starts.
     */
    public final void reconnect() {
        // Builds a new connection on each call instead of reusing the previous one, using the uri
        // field as it stands now.
        WebsocketConnection connection = new WebsocketConnection(this.uri, this.host);
        this.websocketConnection = connection;
        // Both subscribers receive this session, and the event stream's error handler is a
        // ConnectionStateLogger bound to it as well.
        this.timeoutTask = connection.getObservableMessages().subscribe(new BackendMessageHandler(this),
                ConnectionStateLogger.Companion.getReconnectErrorLogger(), Functions.EMPTY_ACTION);
        this.reconnectTask = connection.getObservableEvents().subscribe(new ConnectionStateForwarder(this, 9),
                new ConnectionStateLogger(this), Functions.EMPTY_ACTION);
        connection.connect();
        // Starting a new connection disposes any outstanding retry subscription; retryCount grows
        // by one on each attempt.
        if ((this.retrySubscription != null) && !this.retrySubscription.isDisposed()) {
            this.retrySubscription.dispose();
        }
        this.retryCount++;
    }
}
