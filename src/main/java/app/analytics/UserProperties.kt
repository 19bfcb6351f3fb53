package app.analytics

import java.util.concurrent.ConcurrentHashMap

/** The signed-in user's properties (plan, member, e-mail ...) as AccountManager last saved them. */
object UserProperties {
    private val values = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun put(key: String, value: String) {
        values[key] = value
    }
}
