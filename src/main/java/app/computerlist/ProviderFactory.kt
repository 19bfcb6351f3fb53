/*
 * Constructs each application-wide dependency for AppComponent, choosing the object by its index;
 * the component wraps each in DoubleCheck, so each branch runs at most once per component.
 * Branches fetch what they need through the component's other providers, so building the
 * SessionManager at index 10 also creates the AccountManager, config, trackers, settings store and
 * connectivity listener if they do not exist yet. Branches 2 and 10 finish a Retrofit builder with
 * their own base URL and create a service interface from it.
 */
package app.computerlist

import app.account.AccountManager
import analytics.SegmentAnalytics
import account.token.TokenApi
import config.AppConfig
import network.connectivity.ConnectivityListener
import network.connectivity.ConnectivityListener2 as ConnectivityListenerImpl
import javax.inject.Provider as c_2
import app.lock.ForegroundWatcher
import app.logging.ComposeStateHolderA
import app.logging.ComposeStateHolderB
import app.logging.ComposeStateHolderC
import app.logging.FileLogWriter
import app.logging.LogWriters
import app.logging.SplunkWriter
import app.session3.SessionApi
import app.session3.SessionEventTracker
import app.session3.SessionManager
import app.enduser.SessionNameTracker
import app.settings.SettingsDataStore

/** Creates the application-wide dependency selected by [index]. */
class ProviderFactory(
    private val component: AppComponent,
    private val index: Int,
) : c_2<Any> {
    override fun get(): Any = with(component) {
        when (index) {

            0 -> {
                SegmentAnalytics(appModule.a)
            }
            1 -> {
                ForegroundWatcher(tokenProvider.get() as AccountManager)
            }
            2 -> {
                val settingsDataStore = deviceInfoStore.get() as SettingsDataStore
                val context = appModule.a
                val connectivityListener = cacheStore.get() as ConnectivityListener
                appConfig.get() as AppConfig
                val retrofit = AppComponent.createRetrofit()
                // The auth base URL comes from the system property named here when it is set,
                // otherwise from the default; Retrofit's baseUrl rejects a malformed value.
                retrofit.baseUrl(System.getProperty("rallaro.auth.url", "https://auth.console.example"))
                AccountManager(
                    settingsDataStore,
                    context,
                    connectivityListener,
                    retrofit.build().create(
                        TokenApi::class.java,
                    ) as TokenApi,
                )
            }
            3 -> {
                SettingsDataStore(appModule.a)
            }
            4 -> {
                ConnectivityListenerImpl(appModule.a)
            }
            5 -> {
                // The provider holds whatever AppConfig.getInstance returns rather than a new
                // object.
                AppConfig.getInstance()
            }
            6 -> {
                // Reads providers 7, 8, 9, 13 and 14; index 9's SplunkWriter needs the
                // SessionManager, so the first LogWriters lookup also builds the whole session
                // graph.
                LogWriters(
                    sessionState.get() as ComposeStateHolderC,
                    pollingService.get() as ComposeStateHolderB,
                    reconnectPolicy.get() as SplunkWriter,
                    stateStore.get() as ComposeStateHolderA,
                    routeStore.get() as FileLogWriter,
                )
            }
            7 -> {
                ComposeStateHolderC()
            }
            8 -> {
                ComposeStateHolderB()
            }
            9 -> {
                SplunkWriter(sessionManager.get() as SessionManager)
            }
            10 -> {
                // Lookups run in this order, so tokenProvider builds the AccountManager, and with
                // it settings, connectivity and config, before the session service is created.
                val accountManager = tokenProvider.get() as AccountManager
                val config = appConfig.get() as AppConfig
                val context = appModule.a
                val sessionNameTracker = analyticsTracker.get() as SessionNameTracker
                appConfig.get() as AppConfig
                val retrofit = AppComponent.createRetrofit()
                // Unlike the auth URL, the sessions base URL is fixed here with no system-property
                // override.
                retrofit.baseUrl("https://sessions.console.example")
                val sessionApi = retrofit.build().create(
                    SessionApi::class.java,
                ) as SessionApi
                // deviceInfoStore and cacheStore return the same SettingsDataStore and
                // ConnectivityListener already given to AccountManager, so both managers share
                // them.
                SessionManager(
                    accountManager,
                    config,
                    context,
                    sessionNameTracker,
                    sessionApi,
                    sessionClient.get() as SessionEventTracker,
                    deviceInfoStore.get() as SettingsDataStore,
                    cacheStore.get() as ConnectivityListener,
                )
            }
            11 -> {
                SessionNameTracker(appModule.a)
            }
            12 -> {
                SessionEventTracker()
            }
            13 -> {
                ComposeStateHolderA()
            }
            14 -> {
                FileLogWriter()
            }
            else -> {
                // Only 0 to 14 are valid; any other index fails on the first get(), not when the
                // provider is created.
                throw AssertionError(index)
            }
        }
    }
}
