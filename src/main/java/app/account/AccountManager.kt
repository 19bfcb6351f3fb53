/*
 * Holds the signed-in account. saveSession decodes the token's claims, publishes them as user
 * properties, keeps the refresh token and arms a timer that fires a minute before expiry. The
 * timer goes through scheduleRefresh, which waits until a connection has been seen once and then
 * runs RefreshTokenAction on the IO scope. clearSession undoes this state and hands control back
 * to login.
 */
package app.account

import account.token.SynapseToken
import account.token.TokenApi
import android.content.Context
import android.util.Base64
import androidx.preference.PreferenceManager
import app.analytics.UserProperties
import app.common.LoginController
import app.common.TaggedDispatcher
import config.AppConfig
import app.settings.SettingsDataStore
import app.state.StateHolder
import com.rallaro.RallaRoApplication
import com.rallaro.R
import com.qualtrics.digital.Qualtrics
import java.time.Instant
import java.util.Date
import java.util.Timer
import kotlin.concurrent.timerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import network.connectivity.ConnectivityListener

class AccountManager(
    val settingsDataStore: SettingsDataStore,
    val context: Context,
    connectivityListener: ConnectivityListener,
    val apiClient: TokenApi
) : accounts.Account {
    override var accountInfo: SynapseToken? = null
    var refreshToken: String? = null
    var refreshTimer: Timer? = null

    /**
     * Records a refresh requested before the first connection, so the connectivity callback can
     * run it later.
     */
    var refreshPending: Boolean = false
    /** Set while RefreshTokenAction waits for the token service. */
    var sessionActive: Boolean = false
    var isConnected: Boolean = false
    /**
     * Turns true on the first connected event and is not set back to false here, so later
     * disconnects do not defer refreshes.
     */
    var ready = false

    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope and the refreshes after it.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    val sessionState = StateHolder()
    /**
     * This is the same object as sessionState, not a copy.
     */
    val sessionStateView = sessionState

    init {
        connectivityListener.observeInternet().subscribe { connected ->
            isConnected = connected
            // Only the first connected event does anything here; if a refresh was deferred before
            // it, that refresh is launched now.
            if (connected && !ready) {
                ready = true
                if (refreshPending) {
                    scheduleRefresh()
                }
            }
        }
    }

    fun saveSession(synapseToken: String, refreshToken: String) {
         // The token is split on dots and its second segment, the claims, is turned from base64url
         // into standard base64 by swapping '-' and '_' before decoding; a token with no dot
         // throws here.
         synapseToken.split(".").run {
             val token = Base64.decode(this[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT).toString(Charsets.UTF_8)
             SynapseToken.serializerDelegate.decodeFromString(SynapseToken.serializer(), token)
         }.let { synapse ->
             synapse.base64String = synapseToken
             val plan = synapse.g2p.plan
             UserProperties.put("plan-isTrial", plan.isTrial.toString())
             UserProperties.put("plan-isActive", plan.isActive.toString())
             UserProperties.put("plan-pcLimit", plan.pcLimit.toString())
             UserProperties.put("plan-tier", plan.tier)
             UserProperties.put("plan-description", plan.description)
             UserProperties.put("plan-billingFrequency", plan.billingFrequency)
             UserProperties.put("memberId", synapse.g2p.memberKey)
             UserProperties.put("membershipId", synapse.g2p.membershipKey)
             UserProperties.put("isBeta", synapse.g2p.isBeta.toString())

             UserProperties.put("userEmail", synapse.email)
             UserProperties.put("name", synapse.name)
             UserProperties.put("UserId", synapse.sub)
             RallaRoApplication.instance.featureFlags.verifiedNumberSyncTest =
                synapse.g2p.isNetNewUser.toString()

            // The account info and refresh token are replaced only after every property above is
            // published, so a decode failure leaves the old session fields unchanged.
            accountInfo = synapse
            this.refreshToken = refreshToken
        }
        AppConfig.getInstance().sessionId = accountInfo?.sessionId ?: ""

        // An earlier timer is cancelled first, so only one pending refresh exists for each saved
        // session.
        refreshTimer?.cancel()
        refreshTimer = null
        accountInfo?.let {
            try {
                // The timer fires at exp minus 60 seconds, so exp 10,000 fires at 9,940, and a
                // time already past runs at once. The task cancels its own Timer after starting
                // the refresh, which ends the timer thread.
                Timer().also { timer -> refreshTimer = timer }.let { timer -> timer.schedule(
                    timerTask { scheduleRefresh(); timer.cancel() },
                    Date.from(Instant.ofEpochSecond(it.exp - 60))
                ) }
            } catch (e: Exception) {
                // the token is then not refreshed automatically
            }
        }

        // Preferences are opened only once a session is saved. setDefaultValues with readAgain
        // false writes the defaults only on the first run.
        settingsDataStore.context.run {
            settingsDataStore.primaryPreferences = getSharedPreferences("PolarisPreferences", Context.MODE_PRIVATE)
            PreferenceManager.setDefaultValues(applicationContext, "PolarisPreferences", Context.MODE_PRIVATE, R.xml.default_account_settings, false)
        }
    }

    /**
     * Before readiness it only records the request. After readiness it needs a refresh token, and
     * without one it does nothing.
     */
    fun scheduleRefresh() {
        if (!ready) {
            refreshPending = true
            return
        }
        refreshToken?.let { refresh ->
            scope.launch { RefreshTokenAction(this@AccountManager, refresh).run(this) }
        }
    }

    fun setAppLockEnabled(enabled: Boolean) {
        val key = context.getString(R.string.KEY_PREF_APP_LOCK_CHECKBOX)
        settingsDataStore.putBoolean(key, enabled)
    }

    /**
     * The timer is stopped before the fields are nulled. Logout reads the session id from
     * AppConfig, which this method does not reset, and startLogin runs after it.
     */
    fun clearSession(userRequested: Boolean) {
        Qualtrics.instance().properties.setString("UserId", "")
        Qualtrics.instance().properties.setString("CompanyId", "")
        Qualtrics.instance().properties.setString("GTRSessionId", "")

        refreshTimer?.cancel()
        refreshTimer = null
        accountInfo = null
        refreshToken = null
        settingsDataStore.primaryPreferences = null
        LoginController.logout(userRequested, AppConfig.getInstance().sessionId as String?)
        TaggedDispatcher.getInstance().startLogin()
    }

}
