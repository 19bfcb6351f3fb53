package app.connection

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import io.reactivex.rxjava3.disposables.Disposable
import analytics.AnalyticsEvent
import app.account.ResultDispatcher
import app.dispatch2.TaggedWrapper
import app.enduser.SessionNameTracker
import app.logging.LogHelper
import app.session3.SessionManager
import app.session3.SessionPlatform
import app.session3.SessionType
import com.rallaro.RallaRoApplication
import com.rallaro.R
import com.rallaro.polaris.session.protocol.Messages
import kotlinx.coroutines.launch
import settings.preferences.BlankScreenAction

/**
 * The view model of a remote session.
 *
 * @param session The session manager.
 * @param application The application.
 * @param endUserRepository The end user repository.
 * @param savedStateHandle The state handle of the fragment.
 */
class SessionViewModel(
    session: SessionManager,
    application: Application,
    endUserRepository: SessionNameTracker,
    savedStateHandle: SavedStateHandle
) : AndroidViewModel(application)
{
    /** The current session manager. */
    val session: SessionManager

    /**
     * The state handle of the fragment. This is used to read the passed-in session and support types.
     */
    val savedState: SavedStateHandle

    /** The mutable state source. */
    private val stateSource: MutableLiveData<Any> =
        MutableLiveData(IdleState.INSTANCE)

    /** The live state object. */
    val state: MutableLiveData<Any> =
        stateSource

    /** The mutable navigation source. */
    private val navigationSource: MutableLiveData<NavDirections> =
        MutableLiveData()

    /** The live navigation object. */
    val navigation: MutableLiveData<NavDirections> =
        navigationSource

    /** The mutable enabled flag source. */
    private val enabledSource: MutableLiveData<Boolean> =
        MutableLiveData(false)

    /** The live enabled flag. */
    val enabled: MutableLiveData<Boolean> =
        enabledSource

    /** Whether the session is visible (set with each session state); never observed. */
    val visible: MutableLiveData<Boolean> =
        MutableLiveData(false)

    /** The mutable flag telling whether the session has started. */
    private val startedSource: MutableLiveData<Boolean> =
        MutableLiveData(false)

    /** The live started object */
    val started: MutableLiveData<Boolean> =
        startedSource

    /** The stored name of the customer. */
    private var customerName: String =
        application.getString(R.string.customer_name_def_value)

    /** The mutable customer name source. */
    private val customerNameSource: MutableLiveData<String> =
        MutableLiveData()

    /** The live customer name object. */
    val customerNameLive: MutableLiveData<String> =
        customerNameSource

    /** The mutable session id source. */
    private val sessionIdSource: MutableLiveData<Long> =
        MutableLiveData()

    /** The session id object. */
    val sessionId: MutableLiveData<Long> =
        sessionIdSource

    /** The subscription observing session state changes. */
    private val sessionSubscription: Disposable

    /** The subscription observing session events. */
    private val sessionEventSubscription: Disposable

    /** The subscription for logging in the current end user. */
    private val endUserSubscription: Disposable

    /** The subscription for observing end user changes. */
    private val endUserChangeSubscription: Disposable

    /**
     * The two property vals declared above without initializers get their values here, and both
     * subscriptions exist before any start request below.
     */
    init {
        this.session =
            session
        this.savedState =
            savedStateHandle
        this.sessionSubscription =
            session.sessionStateAlias.subscribe(TaggedWrapper(this, 9))
        // Only distinct consecutive events are passed on.
        this.sessionEventSubscription =
            session.sessionKeeper.eventSubject.distinctUntilChanged()
                .subscribe(ResultDispatcher(this, 8))

        // A session that is already active is used as-is; start is requested only when none is
        // active.
        if (session.isActive)
        {
            // If the session already exists then perform no additional actions.
            LogHelper.info("SessionViewModel", "Session is already running")
        }
        else
        {
            // If there is information about the session to create then request to start it.
            // Otherwise, on its own the view model doesn't create a session.
            val sessionType =
                savedStateHandle.get<SessionType>("key_session_type")

            // Without a session type nothing is started and the error is only logged, so the view
            // model stays without a session of its own.
            if (sessionType != null)
            {
                // The support type may be absent; it is passed to start as null.
                val supportType =
                    savedStateHandle.get<SessionPlatform>("key_support_type")

                // Start runs in viewModelScope, so the constructor returns before it finishes and
                // the launch is cancelled when the view model is cleared.
                viewModelScope.launch {
                    loadSession(this@SessionViewModel, sessionType, supportType)
                }
            }
            else
            {
                LogHelper.logError("SessionViewModel", "Missing required KEY_SESSION_TYPE bundle parameter.", null)
            }
        }

        this.endUserSubscription =
            endUserRepository.customerHostNameSubject
                .filter { session.isActive }
                .subscribe { user -> session.loginEndUser(user) }

        this.endUserChangeSubscription =
            endUserRepository.customerNameSubject
                .filter { session.isActive }
                // The tracker completes the name's subject when the session closes or is detached.
                .doOnComplete(SwitchRunnable(this, 0))
                .subscribe {
                    // While connected the new name goes straight to the backend; otherwise it is
                    // kept and published to customerNameLive when onSessionConnected runs.
                    if (session.isConnected)
                    {
                        session.sendMessage(Messages.ToBackend.SetCustomerName(session.sessionId.orEmpty(), it).message)
                    }
                    else
                    {
                        customerName = it
                    }
                }
    }

    /**
     * Called when the view model is about to be destroyed. All cleanup is performed here.
     */
    override fun onCleared()
    {
        // All four subscriptions made in init are cancelled here; none is cancelled anywhere else.
        sessionSubscription.dispose()
        sessionEventSubscription.dispose()
        endUserSubscription.dispose()
        endUserChangeSubscription.dispose()
    }

    /**
     * Called when a session has been successfully and completely been connected.
     *
     * @param sessionId The id of the session that has been connected.
     */
    fun onSessionConnected(sessionId: Long?)
    {
        // Posted on every connect: either the string-resource default or the last name received
        // while not connected.
        customerNameSource.postValue(customerName)

        // Only the first call that brings a non-null id stores it and sends the blank-screen and
        // analytics messages; later calls skip this block.
        if (sessionIdSource.value == null && sessionId != null)
        {
            sessionIdSource.postValue(sessionId)

            // This uses session.sessionId, not the parameter, so no blank-screen message is sent
            // while the manager has no id.
            session.sessionId?.let {
                session.sendMessage(Messages.ToBackend.SetBlankScreen(it, true).message)
                session.clientStateSubject.update(BlankScreenAction)
            }

            // Only the machine key is always present; every other key is added just when its value
            // is non-null. A token without g2p yields at most machine key, session id and plan
            // type.
            var bundle = mapOf("sa_machineKey" to RallaRoApplication.instance.analytics.machineKey)
            session.sessionId?.let { sessionId ->
                bundle += mapOf("sa_sessionId" to sessionId)
            }
            RallaRoApplication.instance.accountManager?.accountInfo?.let { token ->
                token.planType?.let { planType ->
                    bundle += mapOf("sa_plantype" to planType)
                }
            }
            RallaRoApplication.instance.accountManager?.accountInfo?.g2p?.let { g2p ->
                g2p.membershipKey?.let { membershipKey ->
                    bundle += mapOf("sa_membershipkey" to membershipKey)
                }
            }
            RallaRoApplication.instance.accountManager?.accountInfo?.g2p?.let { g2p ->
                g2p.plan?.let { plan ->
                    bundle += mapOf("sa_istrial" to if (plan.isTrial) "true" else "false")
                }
            }
            RallaRoApplication.instance.accountManager?.accountInfo?.g2p?.let { g2p ->
                g2p.accountKey?.let { accountKey ->
                    bundle += mapOf("sa_accountkey" to accountKey)
                }
            }

            RallaRoApplication.instance.analytics.track(AnalyticsEvent("StartSessionPolarisMobileApp", bundle))
        }

        // Set on every call, including repeated ones.
        startedSource.postValue(true)

        // Navigation happens only for a desktop platform in unattended mode; any other combination
        // leaves navigation unchanged.
        when (session.platform)
        {
            SessionPlatform.Desktop ->
            {
                when (session.sessionMode)
                {
                    SessionType.Unattended ->
                    {
                        navigationSource.postValue(ActionOnlyNavDirections(R.id.action_global_remoteControlFragment))
                    }
                    else -> {}
                }
            }
        }
    }
}
