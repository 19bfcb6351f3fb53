/*
 * Base for helpers whose single untyped state field means something different to each method. It
 * is a host name for openConnection2, an ActivityHost for launchBrowser, and a case-insensitive
 * TreeMap for the property methods. Each method casts state to the type it needs, so the object
 * must be built with the matching state before that method is called.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.rallaro.utils.CommonUtils
import com.quamevio.viewer.InputCommand
import io.sentry.Sentry
import java.io.IOException
import java.net.URL
import java.util.TreeMap
import javax.net.ssl.HttpsURLConnection
import app.logging.LogHelper
import app.common.ActivityHost

abstract class BaseRemoteView {

    @JvmField
    var state: Any? = null

    constructor() {
    }

    constructor(state: Any?) {
        this.state = state
    }

    constructor(kind: Int) {
        // Kind 3 is the only kind that prepares the property map; every other kind leaves state
        // null.
        when(kind) {
            // Case-insensitive property map
            3 -> state = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            else -> state = null
        }
    }

    /** The page a link opens; only the settings links have one. */
    open fun getUrl(): String? = null

    /** Whether an input command was taken; only the viewer's input handlers take any. */
    open fun matches(event: InputCommand?): Boolean = false

    @Throws(IOException::class)
    fun openConnection2(path: String?): HttpsURLConnection? {
        try {
            var url = URL("https://" + (state as String?) + path)
            var connection = url.openConnection() as HttpsURLConnection
            connection.setDoInput(true)
            connection.setDoOutput(true)
            connection.setConnectTimeout(10000)
            connection.setReadTimeout(10000)
            connection.setRequestProperty("Accept", "application/x-protobuf")
            connection.setRequestProperty("User-Agent", "SeltaRen Rest-Client " + CommonUtils.getClientInfo())
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")

            return connection
        } catch (e: Exception) {
            LogHelper.logError("p", "Exception during creating new connection", e)
            Sentry.captureException(e)
            throw e
        }
    }

    fun launchBrowser() {
        var host = state as ActivityHost
        val uri = Uri.parse(getUrl())
        var toast = host.toast as Toast?
        try {
            var multiTaskHandler = CustomTabsIntent.Builder().build()
            var activity = host.activity as AppCompatActivity
            val intent = multiTaskHandler.intent
            intent.setData(uri)
            ContextCompat.startActivity(activity, intent, multiTaskHandler.startAnimationBundle)
        } catch (e: ActivityNotFoundException) {
            LogHelper.logError("Browser", "Unable to launch " + uri + " due to missing browser", e as Throwable)
            // Cancelling first replaces a toast that may still be showing. The host's toast must
            // be non-null whenever no browser is found.
            toast!!.cancel()
            toast.show()
        }
    }

    fun getProperty(name: String?): String? {
        // A missing key and a stored null both come back as an empty string. Lookups ignore case,
        // so a value put under Content-Type is found as content-type. The name must not be null.
        var prop = (state as TreeMap<*, *>).get(name)
        return if (prop == null) "" else prop as String?
    }

    fun putProperty(name: String?, name2: String?) {
         (state as TreeMap<String, String?>).put(name as String, name2)
    }
}
