/*
 * Runs one remote-support session, from finding its host to tearing it down. startSession and
 * retrySession clear the old data and look up the websocket host over HTTP with the account token.
 * They then open a WebsocketSession, whose event streams feed message handlers whose disposables
 * are held in subscriptions. Progress is published through the sessionState relay: requestEnd,
 * onSessionEnded, closeSession and terminate move it toward DisconnectedState and then
 * TimeoutState, while reset clears ids, preferences, timers and the keeper service. Losing
 * internet saves the current state, and getting it back restores that state. Outgoing messages go
 * through sendMessage, which only succeeds while the socket is open.
 */
package app.session3

import accounts.Account
import android.content.Context
import android.content.Intent
import account.token.SynapseToken
import com.rallaro.R
import com.rallaro.polaris.session.SessionKeeperService
import com.rallaro.polaris.session.protocol.AppletType
import com.rallaro.polaris.session.protocol.Messages
import com.rallaro.polaris.session.websocket.WebsocketConnection
import com.qualtrics.digital.Qualtrics
import commands.Command
import commands.ServiceModeRequested
import config.AppConfig
import network.connectivity.ConnectivityListener
import app.enduser.SessionNameTracker
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.sentry.Sentry
import java.net.URI
import java.time.Instant
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.extras.AppEventHandler
import app.logging.LogHelper
import reactive.StateRelay
import retrofit2.HttpException
import app.settings.SettingsDataStore
import app.websocket.BackendMessageHandler
import app.websocket.ConnectionStateForwarder
import app.websocket.ConnectionStateLogger
import chat.ChatSession
import app.websocket.WebsocketSession
import settings.preferences.AdminModeState
import settings.preferences.BlankScreenState

/**
 * Class responsible for creating session states and handling messages.
 */
class SessionManager(
    private val account: Account,
    private val config: AppConfig,
    context: Context,
    private val endUserRepository: SessionNameTracker,
    private val sessionApi: SessionApi,
    private val sessionEventTracker: SessionEventTracker,
    private val settingsDataStore: SettingsDataStore,
    private val connectivityListener: ConnectivityListener,
) : ChatSession {
    internal val context: Context = context
    /**
     * Start time used for the wrap-up states. When it is null, onSessionEnded uses the current
     * time instead. reset sets it back to null.
     */
    var startEpochSecond: Long? = null
    /**
     * retrySession sets this to true and resetState sets it to false. A 404 from the host lookup
     * is retried once while it is false and shows an error once it is true.
     */
    private var hostLookupRetried: Boolean = false
    /**
     * Null until the first connectWebsocket call. While it is null, sendMessage logs an error and
     * returns false.
     */
    internal var connection: WebsocketSession? = null
    /**
     * saveState writes this when the internet drops, and restoreState republishes it once and then
     * clears it.
     */
    private var savedState: SessionState? = null
    var sessionId: String? = null
    /**
     * Five-second fallback timer armed by closeSession that calls terminate. reset disposes it.
     */
    private var closeTimer: Disposable? = null
    internal var clientInfo: Messages.FromBackend.SessionEvent.ClientConnected.ClientInfo? = null

    /**
     * An insertion-ordered set shared by reference with pendingEventSet and stateSubject.
     * isChatEnabled reads it to decide whether chat is on.
     */
    internal val pendingEvents = LinkedHashSet<Any>()
    val pendingEventSet: Set<Any> = pendingEvents
    /**
     * init seeds this with pendingEventSet itself, so it holds the live set rather than a
     * snapshot.
     */
    internal val stateSubject = StateRelay<Set<Any>>()
    val pendingEventsAlias: StateRelay<Set<Any>> = stateSubject

    // states of the session
    internal val sessionState = StateRelay<SessionState>()

    val clientStateSubject = StateRelay<BlankScreenState>()
    val blankScreenState: StateRelay<BlankScreenState> = clientStateSubject
    internal val adminModeSubject = StateRelay<AdminModeState>()
    val adminModeState: StateRelay<AdminModeState> = adminModeSubject
    /**
     * requestServiceMode publishes ServiceModeRequested here after sending the request.
     */
    private val commandSubject = StateRelay<Command>()
    val commandRelay: StateRelay<Command> = commandSubject

    /**
     * startSession switches this to Unattended, and nothing in this class sets it back.
     */
    var sessionMode: SessionType = SessionType.Attended
    var platform = SessionPlatform.Desktop

    var appletType: AppletType = AppletType.Unknown
    /**
     * Holds the stream handlers bound in connectWebsocket. reset and resetState clear it, which
     * disposes them while keeping the container usable for the next connection.
     */
    internal val subscriptions = CompositeDisposable()
    val sessionKeeper = MediaSessionController(context)

    /**
     * Coroutine scope for scheduleRetry. It runs on the main thread, and the SupervisorJob keeps a
     * failed retry from cancelling the other coroutines in the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    val sessionStateAlias: StateRelay<SessionState> = sessionState

    init {
        // The session starts in TIMEOUT, so isActive is false and reset leaves the socket alone
        // until a session moves the state on.
        sessionState.update(TimeoutState.TIMEOUT)
        stateSubject.update(pendingEventSet)
        sessionState.observe(SessionStateLogger.INSTANCE)

        // This subscription is not added to subscriptions, so reset and resetState do not cancel
        // it. It follows connectivity for as long as the manager exists.
        connectivityListener.observeInternet().subscribe { connected ->
            if (connected) {
                // On reconnect, any state saved while offline is published again.
                restoreState()
            } else {
                // Going offline stores the current state unless it is pending, ready or suspended.
                saveState()
            }
        }
    }

    internal fun reset() {
        // The pending close timer is disposed first so that an earlier closeSession cannot fire
        // terminate after this reset.
        closeTimer?.let { if (!it.isDisposed) it.dispose() }
        endUserRepository.customerName = null
        endUserRepository.customerHostName = null
        // Screen blanking and admin mode are both switched off in the stored settings whenever a
        // session is reset.
        settingsDataStore.putBoolean(
            context.getString(R.string.KEY_PREF_SCREEN_BLANKING),
            false
        )
        settingsDataStore.putBoolean(
            context.getString(R.string.KEY_PREF_ADMIN_MODE),
            false
        )
        sessionId = null
        subscriptions.clear()
        savedState = null
        startEpochSecond = null
        sessionKeeper.stopSession()

        // Only close connection if not in timeout state
        if (sessionState.state !is TimeoutState) {
            // Disconnect the websocket
            connection?.apply {
                websocketConnection.close()

                if (stateDisposable?.isDisposed == false) {
                    stateDisposable?.dispose()
                }
                // Cleared so that a later reset does not touch an already disposed handle.
                stateDisposable = null
            }

            sessionState.update(TimeoutState.TIMEOUT)
        }

        // Try to stop SessionKeeperService if it exists
        try {
            // The application context is used to stop the keeper service. Any exception is only
            // logged, so reset still completes.
            val serviceIntent = Intent(context.applicationContext, SessionKeeperService::class.java)
            context.applicationContext.stopService(serviceIntent)
        } catch (e: Exception) {
            LogHelper.logError(
                "SessionKeeperService",
                "Cannot stop SessionKeeperService: ${e.javaClass.simpleName} - ${e.message}",
                null
            )
        }
    }

    /**
     * Closes the session
     */
    private fun closeSession() {
        // With no session id there is nothing to tell the backend, so the session is terminated at
        // once.
        val uid = sessionId
        if (uid != null) {
            // Broadcast session stopped event
            val intent = Intent("com.goto.resolve.expert.action.SESSION_STOPPED")
            context.sendBroadcast(intent)

            // Close is only attempted over an open socket. If the send fails, the session is
            // terminated immediately instead of waiting for the backend.
            val success = sendMessage(Messages.ToBackend.Close(uid).message)
            if (!success) {
                // Sent message has failed. Just terminate session.
                terminate()
                return
            }
        } else {
            terminate()
            return
        }

        // A timer that is still running is left alone, so repeated calls neither stack timers nor
        // push the deadline back. A disposed or missing timer is replaced with a new five-second
        // one.
        if (closeTimer != null) {
            if (closeTimer!!.isDisposed) {
                closeTimer = Observable.timer(5_000L, TimeUnit.MILLISECONDS)
                    .subscribe {
                        terminate()
                    }
            }
        } else {
            closeTimer = Observable.timer(5_000L, TimeUnit.MILLISECONDS)
                .subscribe {
                    terminate()
                }
        }
    }

    private fun connectWebsocket(synapseToken: String, websocketUrl: String) {
        // The previous connection's retry, reconnect, timeout and state tasks are disposed and its
        // socket is closed before it is replaced.
        connection?.apply {
            retrySubscription?.dispose()
            reconnectTask?.dispose()
            timeoutTask?.dispose()
            stateDisposable?.dispose()
            websocketConnection.close()
        }
        // The new session's state changes are logged. All events go to SessionMessageHandler, and
        // backend messages are also passed to SessionMessageSink, with every disposable kept in
        // subscriptions.
        connection = WebsocketSession(null, websocketUrl).also {
            subscriptions.addAll(
                it.state.subscribe { state -> LogHelper.debug("Session", "Connection state of $sessionId: $state") },
                it.events.subscribe(SessionMessageHandler(this)),
                it.events.ofType(Messages.FromBackend::class.java).subscribe(SessionMessageSink(sessionEventTracker)),
            )
        }

        // Permission changes from the media session controller are routed to AppEventHandler for
        // as long as this connection's subscriptions live.
        subscriptions.add(
            sessionKeeper.permissionStates.subscribe(AppEventHandler(this, 0))
        )

        connection?.let {
            subscriptions.addAll(
                it.events.subscribe(MessageForwarder(endUserRepository))
            )
        }

        connection!!.apply {
            // The token is appended to the session host as an extra query parameter after '&'.
            uri = URI.create("$host&synapseToken=$synapseToken")

            reconnectTask?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            timeoutTask?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }

            // Create and bind a new connection
            websocketConnection = WebsocketConnection(uri, host)

            // Raw socket messages go to BackendMessageHandler, and errors on this stream are
            // ignored by the empty handler.
            timeoutTask = websocketConnection.messages
                .subscribe(BackendMessageHandler(this)) { }

            // Connection events go to ConnectionStateForwarder, with ConnectionStateLogger
            // receiving any error.
            reconnectTask = websocketConnection.events
                .subscribe(ConnectionStateForwarder(this, 0), ConnectionStateLogger(this))

            // Connect
            websocketConnection.connect()
        }
    }

    private fun scheduleRetry() {
        // The retry is launched as a new coroutine on the main dispatcher, so it runs after the
        // current lookup has returned rather than inside it.
        scope.launch {
            delay(0L)
            retrySession()
        }
    }

    /** The name delayedCloseCoroutine gives retrySession. */
    suspend fun resumeSession() = retrySession()

    /**
     * Looks up the session host again, keeping the current session id.
     */
    private suspend fun retrySession() {
        val token = account.accountInfo ?: return
        // The session id is saved first because resetState clears it, and it is then put back.
        val uid = sessionId

        resetState()

        sessionId = uid
        if (uid != null) {
            Qualtrics.instance().properties.setString("GTRSessionId", uid)
        }
        // Set after resetState, so a 404 during this retry shows an error instead of scheduling
        // another retry.
        hostLookupRetried = true

        // A null URL means fetchWebsocketUrl has already published an error, locked or retry
        // state, so no connection is attempted.
        val url = fetchWebsocketUrl(token)
        if (url != null) {
            connectWebsocket(token.base64String, url)
        }
    }

    /**
     * Starts an unattended session: retrieves a websocket url and connects to it.
     */
    suspend fun startSession(uid: String?) {
        // Without account info nothing happens, and the state and session id stay untouched.
        val token = account.accountInfo ?: return
        sessionMode = SessionType.Unattended

        resetState()

        sessionId = uid
        if (uid != null) {
            Qualtrics.instance().properties.setString("GTRSessionId", uid)
        }

        val url = fetchWebsocketUrl(token)
        if (url != null) {
            connectWebsocket(token.base64String, url)
        }
    }

    /**
     * Requests the end of the session. Ready or suspended sessions are terminated immediately.
     */
    fun requestEnd() {
        // Outcomes by state: ready or suspended terminates at once, timeout briefly reports a
        // disconnect and returns to TIMEOUT, and any other state asks the backend to end the
        // session and then publishes FORBIDDEN.
        when (sessionState.state) {
            is ReadyState, is SuspendedState -> terminate() // immediately terminates if active
            is TimeoutState -> {
                sessionState.update(DisconnectedState(-1))
                sessionState.update(TimeoutState.TIMEOUT)
            }
            else -> {
                // Otherwise the backend is asked to end the session
                sessionId?.let {
                    // EndSession is sent when a session id exists, and its result is ignored. Only
                    // a missing id leads to closeSession, which then terminates immediately.
                    sendMessage(Messages.ToBackend.EndSession(it).message)
                } ?: closeSession()

                sessionState.update(ForbiddenState.FORBIDDEN)
            }
        }
    }

    /**
     * Session has ended
     */
    internal fun onSessionEnded(message: Messages.FromBackend.SessionEvent.Ended) {
        val uid = sessionId
        if (uid != null) {
            // Broadcast session stopped event
            val intent = Intent("com.goto.resolve.expert.action.SESSION_STOPPED")
            context.sendBroadcast(intent)

            // With a wrap-up screen, the socket is not closed here and a wrap-up state is
            // published instead. Without one, the normal close path runs.
            if (message.showWrapupScreen) {
                val now = Instant.now().epochSecond
                // The force-close time equals now. For example, with startEpochSecond null at
                // epoch second 1000, the state carries 1000, 1000, 1000 and the id.
                val sessionForceClose = Instant.now().plusMillis(0L).epochSecond
                if (message.reason == "TechnicianEndedTheSession") {
                    sessionState.update(TechnicianEndedTheSession(startEpochSecond ?: now, now, sessionForceClose, uid))
                } else {
                    sessionState.update(CustomerEndedTheSession(startEpochSecond ?: now, now, sessionForceClose, uid))
                }
            } else {
                closeSession()
            }
        } else {
            closeSession()
        }
    }

    /**
     * Moves the session back to pending unless it is retained, locked or unauthorized, and clears
     * the session data.
     */
    internal fun resetState() {
        // Locked, unauthorized and base states are kept so that a retried lookup can still see
        // LockedState and react to a second 401.
        when (sessionState.state) {
            is BaseState, is LockedState, is UnauthorizedState -> {}
            else -> sessionState.update(PendingState.PENDING)
        }
        clientInfo = null
        sessionId = null
        hostLookupRetried = false
        subscriptions.clear()
    }

    /**
     * checks whether session is active or not
     *
     * @return false when the session has timed out, ended, been forbidden or disconnected
     */
    val isActive: Boolean get() = when (sessionState.state) {
        // TIMEOUT and FORBIDDEN are matched by equality, while the ended and disconnected states
        // are matched by type.
        TimeoutState.TIMEOUT -> false
        is TechnicianEndedTheSession -> false
        is CustomerEndedTheSession -> false
        ForbiddenState.FORBIDDEN -> false
        // Any disconnect status, including the 0 set after a repeated 401, counts as inactive.
        is DisconnectedState -> false
        else -> true
    }

    /**
     * Closes and cleans up after a terminated session.
     */
    internal fun terminate() {
        // Publishing a disconnect first makes reset close the socket and then settle in TIMEOUT.
        sessionState.update(DisconnectedState(-1))
        reset()
    }

    /** The end user's machine, as the client reports it, goes into the session's log. */
    fun loginEndUser(user: String) {
        LogHelper.debug("Session", "End user of $sessionId: $user")
    }

    internal fun requestServiceMode(user: String, password: String) {
        // Without a session id nothing is sent and no command is published. With one,
        // ServiceModeRequested is published even if the send fails.
        sessionId?.let {
            sendMessage(Messages.ToBackend.ServiceModeRequest(it, user, password).message)
            commandSubject.update(ServiceModeRequested)
        }
    }

    /**
     * Restore saved session state
     */
    internal fun restoreState(): Boolean {
        // Restoring works only once: it returns true and clears the saved state after republishing
        // it, and returns false when nothing was saved.
        savedState?.let {
            sessionState.update(it)
            LogHelper.debug("Session", "Session state restored: $it")
            savedState = null
            return true
        }
        return false
    }

    private suspend fun fetchWebsocketUrl(token: SynapseToken): String? {
        val uid = sessionId
        // The setting rallaro.sessions.url points the lookup at another sessions service.
        val url =
            System.getProperty("rallaro.sessions.url", "https://sessions.console.example") + "/home/getsessionhost?sessionid=$uid"

        try {
            val response = sessionApi.fetchSession(url, "Bearer ${token.base64String}")
            val host = response.Host
            LogHelper.debug("Session", "Websocket URL should be used for the session: $host")
            return host
        } catch (exception: Exception) {
            // Every failure is logged and reported to Sentry before it is mapped to a state, and
            // the method then returns null.
            LogHelper.logError("Session", "Unable to get websocket url (from $url): ${exception.message}", exception)
            Sentry.captureException(exception)

            if (exception is HttpException) {
                when (exception.code()) {
                    // A 401 outside LockedState locks the session and retries. A 401 while already
                    // locked gives up with DisconnectedState(0).
                    401 -> {
                        if (sessionState.state is LockedState) {
                            sessionState.update(DisconnectedState(0))
                        } else {
                            sessionState.update(LockedState.LOCKED)
                            scheduleRetry()
                        }
                    }
                    // The first 404 publishes UnauthorizedState(404) and retries. Any 404 after a
                    // retry, and any other failure, publishes the generic error.
                    404 -> {
                        if (hostLookupRetried) {
                            showError()
                        } else {
                            sessionState.update(UnauthorizedState(404))
                            scheduleRetry()
                        }
                    }
                    else -> showError()
                }
            } else {
                showError()
            }

            return null
        }
    }

    internal fun saveState(): Boolean {
        val state = sessionState.state
        return when (state) {
            // Transient live states are not saved and return false. Any other state, TIMEOUT
            // included, overwrites whatever was saved before.
            PendingState.PENDING, ReadyState.READY, SuspendedState.SUSPENDED -> false
            else -> {
                savedState = state
                LogHelper.debug("Session", "Session state saved: $state")
                true
            }
        }
    }

    /** Whether the end user has joined and the session is connected. */
    val isConnected: Boolean
        get() = sessionState.state is ConnectedState

    override val isChatEnabled: Boolean
        get() = SessionFeature.Chat in pendingEvents

    override val chatId: String?
        get() = sessionId

    override fun sendToBackend(message: String): Boolean = sendMessage(message)

    fun sendMessage(message: String): Boolean {
        // Copied to a local value so that the null check and the send use the same connection
        // object.
        val connection = connection
        if (connection == null) {
            LogHelper.logError("Session", "Send() called when no socket exists.", null)
            return false
        }

        // Returns true once send has been called. Whether the message was actually delivered is
        // not checked here.
        return if (connection.websocketConnection.isOpen) {
            connection.websocketConnection.send(message)
            true
        } else {
            LogHelper.logError("Session", "Send() called when socket is not open.", null)
            false
        }
    }

    /**
     * Publishes a generic error state
     */
    private fun showError() {
        // The published error always uses the same two string resources, whatever failure caused
        // it.
        sessionState.update(
            Error(
                context.getString(R.string.error_title),
                context.getString(R.string.webview_crahsed_error_message),
            )
        )
    }

    /** The features this app joins a session with, as the JSON array ConnectToSession carries. */
    internal val supportedFeatures: String
        get() = ALLOWED_FEATURES.joinToString(",", "[", "]") { "\"$it\"" }

    private companion object {
        /**
         * setOf keeps the listed order, which fixes the order of the features in
         * supportedFeatures.
         */
        val ALLOWED_FEATURES = setOf(
            SessionFeature.Chat,
            SessionFeature.RemoteView,
            SessionFeature.InitiateRemoteControl,
            SessionFeature.RemoteControl,
            SessionFeature.MonitorSwitch,
            SessionFeature.ScreenBlanking,
            SessionFeature.CameraShare,
            SessionFeature.CtrlAltDel,
            SessionFeature.Unknown,
            SessionFeature.AdminMode,
            SessionFeature.Reboot,
            SessionFeature.Annotation,
        )
    }
}
