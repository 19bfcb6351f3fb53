/*
 * Builds the view model picked by an index on each get(), pulling shared services from the
 * AppComponent's singleton providers. Index 0 gives SessionViewModel, 1 the devices view model
 * with its own DeviceService, 2 SessionStatusViewModel, 3 StatelessViewModel and 4 the session
 * details view model; any other index throws AssertionError.
 */
package app.computerlist

import app.account.AccountManager
import config.AppConfig
import network.connectivity.ConnectivityListener
import user.account.SessionViewModel
import app.hosts.DeviceService
import app.polaris.main.DevicesViewModel as DeviceViewModel
import dagger.internal.Preconditions
import javax.inject.Provider as c_2
import app.session3.SessionManager
import app.connection.SessionViewModel as SessionDetailsViewModel
import app.enduser.SessionNameTracker
import sessionstatus.SessionStatusViewModel
import stateless.StatelessViewModel

/** Creates the view model selected by [index]. */
class ModuleProvider(
    private val component: AppComponent,
    private val savedStateHandle: FragmentComponent,
    private val index: Int,
) : c_2<Any> {
    override fun get(): Any = with(component) {
        when (index) {

            0 -> {
                SessionViewModel(sessionManager.get() as SessionManager, tokenProvider.get() as AccountManager)
            }
            1 -> {
                // Contexts.getApplication resolves the Application from appModule.a, and
                // checkNotNullFromProvides throws NullPointerException if that yields null.
                val application = dagger.hilt.android.internal.Contexts.getApplication(appModule.a)
                Preconditions.checkNotNullFromProvides(application)
                val accountManager = tokenProvider.get() as AccountManager
                appConfig.get() as AppConfig
                val retrofit = AppComponent.createRetrofit()
                AppConfig.cdsUrl()
                // the cds address the setting holds (AppConfig.cdsHost), which the socket uses too
                retrofit.baseUrl(AppConfig.cdsUrl())
                // The DeviceService comes from a fresh Retrofit per view model, while cacheStore
                // and appConfig hand over the same ConnectivityListener and AppConfig every screen
                // shares.
                DeviceViewModel(
                    application,
                    accountManager,
                    retrofit.build().create(
                        DeviceService::class.java,
                    ) as DeviceService,
                    cacheStore.get() as ConnectivityListener,
                    appConfig.get() as AppConfig,
                )
            }
            2 -> {
                SessionStatusViewModel(sessionManager.get() as SessionManager)
            }
            3 -> {
                sessionManager.get() as SessionManager
                StatelessViewModel()
            }
            4 -> {
                val manager = sessionManager.get() as SessionManager
                val application = dagger.hilt.android.internal.Contexts.getApplication(appModule.a)
                Preconditions.checkNotNullFromProvides(application)
                // Receives savedStateHandle.lifecycleOwner, so this view model is tied to the
                // fragment component the provider was made for.
                SessionDetailsViewModel(
                    manager,
                    application,
                    analyticsTracker.get() as SessionNameTracker,
                    savedStateHandle.lifecycleOwner,
                )
            }
            else -> {
                throw AssertionError(index)
            }
        }
    }
}
