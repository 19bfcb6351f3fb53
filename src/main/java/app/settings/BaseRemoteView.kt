package app.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.x0_2
import com.rallaro.utils.CommonUtils
import com.quamevio.viewer.InputEvent
import io.sentry.Sentry
import java.io.IOException
import java.net.URL
import java.util.TreeMap
import javax.net.ssl.HttpsURLConnection
import jg.RemoteSession
import l3.ActivityLauncher
import app.logging.LogHelper
import q7.ItemStyle
import app.common.ActivityHost
import app.update.ActivitySessionBinding

/**
 * state holds a different type for each use: a host name String for openConnection2, an
 * ActivityHost for launchBrowser and a TreeMap for the property methods; the wrong one throws
 * ClassCastException.
 */
abstract class BaseRemoteView : RemoteSession {

    @JvmField
    var state: Any? = null

    constructor() {
    }

    constructor(state: Any?) {
        this.state = state
    }

    constructor(kind: Int) {
        when(kind) {
            // Case-insensitive property map
            3 -> state = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            else -> state = null
        }
    }

    open abstract fun getUrl(): String?
    open abstract fun getTitle(): String?
    open abstract fun getWidth(): Int
    open abstract fun getHeight(): Int

    open abstract fun drawItem(canvas: Canvas?, paint: Paint?, style: ItemStyle?, time: Int)

    open abstract fun drawFrame(canvas: Canvas?, frameRect: Rect?, topMargin: Float, drawTime: Boolean, drawCachedOnly: Boolean)
    open abstract fun drawRing(canvas: Canvas?, paint: Paint?, size: Float, rotation: Float, red: Int, green: Int, blue: Int)
    open abstract fun drawLabel(canvas: Canvas?, paint: Paint?, alpha: Int, leftOffset: Int)
    open abstract fun matches(event: InputEvent?): Boolean
    open abstract fun bindState(state: ActivitySessionBinding?)

    @Throws(IOException::class)
    fun openConnection2(path: String?): HttpsURLConnection? {
        try {
            var url = URL("https://" + (state as String?) + path)
            var connection = url.openConnection() as HttpsURLConnection
            // The connection is configured but not yet connected; the caller writes the form body
            // and reads the response.
            connection.setDoInput(true)
            connection.setDoOutput(true)
            // Both timeouts are 10000 ms, i.e. 10 seconds.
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
            var multiTaskHandler = x0_2(2).a()
            var activity = host.activity as AppCompatActivity
            val intent = multiTaskHandler.primary as Intent
            intent.setData(uri)
            ActivityLauncher.startActivity(activity, intent, multiTaskHandler.secondary as Bundle?)
        } catch (e: ActivityNotFoundException) {
            LogHelper.logError("Browser", "Unable to launch " + uri + " due to missing browser", e as Throwable)
            // toast must be non-null here; cancelling first restarts it instead of queueing
            // another copy.
            toast!!.cancel()
            toast.show()
        }
    }

    fun getProperty(name: String?): String? {
        var prop = (state as TreeMap<*, *>).get(name)
        // A missing key yields an empty string, never null.
        return if (prop == null) "" else prop as String?
    }

    fun putProperty(name: String?, name2: String?) {
         (state as TreeMap<String, String?>).put(name as String, name2)
    }
}
