package app.pendo

import android.content.Context
import com.rallaro.R
import sdk.pendo.io.Pendo

/**
 * The app's Pendo (in-app guidance) helper: set up once in Application.onCreate, then sessions for
 * the signed-in user or an anonymous one, and page views.
 */
class PendoHelper(context: Context) {
    @JvmField
    val appContext: Context = context.applicationContext

    /** Starts an anonymous session: the state before and after a sign-in. */
    fun startAnonymousSession() {
        Pendo.startSession(null, null, null, null)
    }

    /** Starts the session of the signed-in user [visitorId], with the user's [data]. */
    fun startUserSession(visitorId: String?, data: Map<String, String>?) {
        Pendo.startSession(visitorId, null, data, null)
    }

    companion object {
        @JvmField
        @Volatile
        var instance: PendoHelper? = null

        @JvmField
        val lock = Any()

        /** The application context once [initialize] ran. */
        @JvmField
        var context: Context? = null

        /** Sets up Pendo with the app key and starts an anonymous session. */
        @JvmStatic
        fun initialize(helper: PendoHelper) {
            context = helper.appContext
            Pendo.setup(helper.appContext, helper.appContext.getString(R.string.PENDO_APP_KEY), null, null)
            helper.startAnonymousSession()
        }

        @JvmStatic
        fun isInitialized(): Boolean = context != null

        /** Tracks a view of page [name]. */
        @JvmStatic
        fun trackPage(name: String) {
            Pendo.track("page_view", mapOf("page" to name))
        }

        /** Tracks a view of screen [name]. */
        @JvmStatic
        fun trackScreen(name: String) {
            Pendo.track("screen_view", mapOf("screen" to name))
        }
    }
}
