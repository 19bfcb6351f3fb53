package startup

import android.app.Application
import io.sentry.android.core.SentryAndroid

/**
 * Starts the crash reporter (Sentry) for the app. Its address (DSN) is the setting
 * rallaro.sentry.dsn; without one Sentry stays off and reports nothing.
 */
class AppInitializer(private val application: Application) {
    fun init() {
        SentryAndroid.init(application) { options ->
            options.dsn = System.getProperty("rallaro.sentry.dsn", "")
        }
    }
}
