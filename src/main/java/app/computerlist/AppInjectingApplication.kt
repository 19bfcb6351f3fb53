/*
 * Lazily builds one AppComponent with double-checked locking. In onCreate, it copies the
 * component's provided objects into fields of the concrete application, which must be a
 * RallaRoApplication. generatedComponent is the only path that builds the component, so inject and
 * any later caller get the same instance. The injected flag keeps inject to a single pass.
 */
package app.computerlist

import analytics.SegmentAnalytics
import android.app.Application
import app.account.AccountManager
import app.lock.ForegroundWatcher
import app.logging.LogWriters
import com.rallaro.RallaRoApplication
import config.AppConfig

/**
 * The base of the app's Application: it holds the application component (built on first use) and,
 * in onCreate before the app's own start-up, gives the Application the objects it reads from it.
 */
abstract class AppInjectingApplication : Application(), providers.ComponentProvider,
    components.ComponentProvider, generated.ComponentProvider,
    dagger.hilt.internal.GeneratedComponentManager<Any> {

    private val componentLock = Any()

    @Volatile
    private var component: AppComponent? = null

    private var injected = false

    /**
     * The fast path reads the volatile field without locking. Inside the lock the field is checked
     * again, so two threads racing at first use still build only one component.
     */
    override fun generatedComponent(): Any {
        component?.let { return it }
        synchronized(componentLock) {
            return component ?: AppComponent(dd.a_2(this)).also { component = it }
        }
    }

    override fun onCreate() {
        inject()
        super.onCreate()
    }

    private fun inject() {
        if (injected) return
        injected = true
        val appComponent = generatedComponent() as AppComponent
        val application = this as RallaRoApplication
        // A single analytics object fills seven fields, so all of them refer to the same instance.
        val analytics = appComponent.dcService.get() as SegmentAnalytics
        application.analytics = analytics
        application.segmentAnalytics = analytics
        application.analyticsTracker = analytics
        application.saTracker = analytics
        application.connectionTracker = analytics
        application.sessionState = analytics
        application.featureFlags = analytics
        application.foregroundWatcher = appComponent.authInterceptor.get() as ForegroundWatcher
        application.accountManager = appComponent.tokenProvider.get() as AccountManager
        application.appConfig = appComponent.appConfig.get() as AppConfig
        application.logWriters = appComponent.sessionRouter.get() as LogWriters
    }
}
