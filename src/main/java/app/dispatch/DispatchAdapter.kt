package app.dispatch

import android.animation.Animator
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.core.view.accessibility.t_2
import app.settings.ClickDispatcher
import backend.HttpResponse
import backend.TransportBackend
import callback.ResultCallback
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.firebase.encoders.EncodingException
import com.rallaro.R
import com.rallaro.polaris.attended.SessionActivity
import com.rallaro.views.LoginActivity
import components.InstanceFactory
import container.ComponentLookup
import diagnostics.TransportLog
import external.sdk.pendo.io.mozilla.javascript.Context
import external.sdk.pendo.io.mozilla.javascript.ContextAction
import external.sdk.pendo.io.mozilla.javascript.JavaAdapter
import external.sdk.pendo.io.mozilla.javascript.Script
import external.sdk.pendo.io.mozilla.javascript.tools.shell.Global
import external.sdk.pendo.io.yoyo.YoYo
import holder.MultiHolder
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.navigation.SentryNavigationListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.util.HintUtils
import io.sentry.util.TracingUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import json.JsonEncoderConfig
import json.JsonEncoderContext
import logging.AppLog
import metrics.DropReason
import metrics.MetricsSnapshot
import model.BatchedRequest
import model.ServerResponse
import org.json.JSONObject
import persistence.LocalEventStore
import requests.HttpRequest
import runtime.TransportTarget
import scheduling.StartupScheduler
import scheduling.UploadJob
import sdk.pendo.io.aa.n0_2
import sdk.pendo.io.actions.GuidesManager
import sdk.pendo.io.actions.PendoFloatingVisualGuideManager
import sdk.pendo.io.actions.VisualAnimationManager
import sdk.pendo.io.actions.VisualGuide
import sdk.pendo.io.activities.PendoGateActivity
import sdk.pendo.io.models.GuideModel
import sdk.pendo.io.models.GuideStatus
import sdk.pendo.io.models.Quadruple
import sdk.pendo.io.views.custom.PendoFloatingVisualGuideView
import sync.CriticalWork
import viewcompat.InsetsListener
import viewcompat.WindowInsetsWrapper

// Shared callback adapter: `kind` selects which target call each interface method forwards to.
class DispatchAdapter(@JvmField val target: Any?, @JvmField val kind: Int) : t_2, InsetsListener, ContextAction<Any?>, ResultCallback, ScopeCallback, HintUtils.SentryHintFallback, Scope.IWithPropagationContext, CriticalWork, InstanceFactory, sdk.pendo.io.d6.e_2, PendoFloatingVisualGuideView.OnFloatingGuideListener, YoYo.AnimatorCallback {
    /**
     * The kind must match the runtime type of target. A mismatched pair fails with
     * ClassCastException at the cast, not later inside the call.
     */
    override fun run(context: Context): Any? = when (kind) {
        4 -> JavaAdapter.b(target as Script?, context)
        else -> Global.a(target as Global?, context)
    }
    override fun call(animator: Animator) = VisualAnimationManager.e(target as VisualAnimationManager?, animator)
    /**
     * The lookup is ignored. Every resolve returns the same target instance.
     */
    override fun resolve(lookup: ComponentLookup) = target
    override fun accept(propagationContext: PropagationContext) = TracingUtils.b(target as IScope?, propagationContext)
    /**
     * Kinds not listed here fall through to the last branch. A new kind needs its own entry.
     */
    override fun accept(value: Any?) {
        when (kind) {
            22 -> GuidesManager.a(target as Quadruple?, value as GuideStatus?)
            23 -> GuidesManager.i(target as GuideModel?, value as GuideStatus?)
            26 -> VisualGuide.f(target as VisualGuide?, value as sdk.pendo.io.g7.a_2?)
            27 -> PendoGateActivity.g(target as PendoGateActivity?, value as String?)
            28 -> sdk.pendo.io.i9.a_2.g(target as JSONObject?, value as Boolean?)
            else -> sdk.pendo.io.p8.c_2.f(target as sdk.pendo.io.p8.c_2?, value as n0_2?)
        }
    }

    override fun run(scope: IScope) {
        when (kind) {
            7 -> SentryGestureListener.c(target as SentryGestureListener?, scope)
            8 -> SentryNavigationListener.b(target as SentryNavigationListener?, scope)
            9 -> SentryNavigationListener.d(target as ITransaction?, scope)
            10 -> BufferCaptureStrategy.d(target as BufferCaptureStrategy?, scope)
            11 -> SessionCaptureStrategy.d(target as SessionCaptureStrategy?, scope)
            else -> TracingUtils.c(scope, target as PropagationContext?)
        }
    }

    override fun accept(hint: Any?, clazz: Class<*>?) {
        when (kind) {
            12 -> io.sentry.util.HintUtils.a(target as ILogger?, hint, clazz)
            else -> HintUtils.b(target as HintUtils.SentryNullableConsumer?, hint, clazz)
        }
    }

    /**
     * Any result other than RESULT_OK, including a user cancel, ends up showing the update dialog.
     */
    override fun onUpdateResult(result: Any?) {
        val helper = (target as LoginActivity).appUpdateHelper
        val activityResult = result as androidx.activity.result.ActivityResult
        
        if (activityResult.resultCode != android.app.Activity.RESULT_OK) {
            AppLog.log("InAppUpdateHelper", "In-app update check failed or cancelled.")
            val dialog = android.app.Dialog(helper.first as LoginActivity, R.style.FullScreenDialog)
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_update_available)
            // Back and touches outside the dialog cannot close it. Only the handler attached to
            // the button can act on it.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)

            dialog.window?.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.decorView?.systemUiVisibility = (android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            // The transparent window background lets the layout decide what is drawn over the
            // screen.
            dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

            dialog.findViewById<android.widget.Button>(R.id.btn_update_now).setOnClickListener(ClickDispatcher(7, dialog, helper))

            dialog.show()
        } else {
            AppLog.log("InAppUpdateHelper", "In-app update check successful.")
        }
    }

    override fun k(view: View): Boolean = (target as BottomSheetDragHandleView).c()

    override fun onShowFailed(view: PendoFloatingVisualGuideView) {
        PendoFloatingVisualGuideManager.a(target as PendoFloatingVisualGuideManager?, view)
    }

    override fun onApplyInsets(view: View, windowInsets: WindowInsetsWrapper): WindowInsetsWrapper {
        val activity = target as SessionActivity
        // The inset type mask is passed on unchanged to the insets lookup.
        val insets = windowInsets.impl.getInsets(647)
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            // The bottom margin is forced to 0, so only the top and sides follow the insets. The
            // toolbar receives the view's own params object.
            params.setMargins(insets.left, insets.top, insets.right, 0)
            (activity.binding.fourth as MaterialToolbar).layoutParams = params
            // Insets are returned unconsumed in both paths, so child views still receive them.
            // Params that are not margin params leave the toolbar unchanged.
            return windowInsets
        }
        return windowInsets
    }

    @Throws(IOException::class)
    fun sendRequest(request: HttpRequest): HttpResponse {
        val backend = target as TransportBackend
        val url: URL = request.url as URL
        val requestTag = "TRuntime." + "CctTransportBackend"
        if (Log.isLoggable(requestTag, Log.INFO)) {
            Log.i(requestTag, String.format("Making request to: %s", url))
        }
        val httpURLConnection = url.openConnection() as HttpURLConnection
        // The connect timeout is a fixed 30 s. The read timeout comes from the backend.
        httpURLConnection.connectTimeout = 30000
        httpURLConnection.readTimeout = backend.readTimeout
        httpURLConnection.doOutput = true
        // Redirects are not followed here. A 3xx comes back to the caller with its Location
        // header.
        httpURLConnection.instanceFollowRedirects = false
        httpURLConnection.requestMethod = "POST"
        httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.3.0"))
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip")
        httpURLConnection.setRequestProperty("Content-Type", "application/json")
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey as String?
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The nested use blocks close the GZIP stream before the connection stream, so the
            // gzip trailer is written before the body ends. This matches the Content-Encoding
            // header.
            httpURLConnection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gZIPOutputStream ->
                    val body = request.body as BatchedRequest
                    val config = backend.encoder.config as JsonEncoderConfig
                    val encoderContext = JsonEncoderContext(
                        BufferedWriter(OutputStreamWriter(gZIPOutputStream)),
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    encoderContext.add(body)
                    encoderContext.finish()
                    // Flushing pushes buffered characters into the GZIP stream before it closes.
                    // Without it, the tail of the JSON would be lost.
                    encoderContext.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0L)
        } catch (e: EncodingException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        } catch (e: IOException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        }
        // This read happens only after the body has been fully written and closed.
        val responseCode: Int = httpURLConnection.responseCode
        val statusTag = "TRuntime." + "CctTransportBackend"
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"))
        TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"))
        // Only 301, 302 and 307 carry a redirect URL. Every other non-200 code returns with no
        // body read and a wait of 0.
        if (responseCode in 301..302 || responseCode == 307) {
            return HttpResponse(responseCode, URL(httpURLConnection.getHeaderField("Location")), 0L)
        }
        if (responseCode != 200) {
            return HttpResponse(responseCode, null, 0L)
        }
        httpURLConnection.inputStream.use { inputStream ->
            val inputStream2 = if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding")) GZIPInputStream(inputStream) else inputStream
            inputStream2.use { stream ->
                val waitMillis = ServerResponse.parse(BufferedReader(InputStreamReader(stream))).waitMillis
                return HttpResponse(responseCode, null, waitMillis)
            }
        }
    }

    override fun execute(): Any? = when (kind) {
        // The query and the snapshot build run inside one transaction. endTransaction in finally
        // rolls back if withCursor throws.
        17 -> {
            val store = target as LocalEventStore
            val builder = MultiHolder(12)
            builder.first = null
            builder.second = ArrayList<Any?>()
            builder.third = null
            builder.fourth = ""
            val map = HashMap<Any?, Any?>()
            val database = store.database()
            database.beginTransaction()
            val metrics: MetricsSnapshot
            try {
                metrics = LocalEventStore.withCursor(
                    database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
                    io.sentry.android.core.internal.gestures.a_2(store, map, builder, 5)
                ) as MetricsSnapshot
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            metrics
        }
        18 -> {
            val store = target as LocalEventStore
            // Events older than now minus maxAgeMillis are expired. For example, a time of
            // 1,000,000 with a max age of 600,000 gives a cutoff of 400,000, so only timestamps
            // below 400,000 are dropped.
            val cutoff = store.clock.getTime() - store.config.maxAgeMillis
            val database = store.database()
            database.beginTransaction()
            val deleted: Int
            try {
                val args = arrayOf(cutoff.toString())
                // Counting per transport_name happens before the delete, using the same args and
                // the same transaction. This way the recorded drop counts cover exactly the rows
                // that are deleted.
                val cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args)
                try {
                    while (cursor.moveToNext()) {
                        val count = cursor.getInt(0)
                        val transportName = cursor.getString(1)
                        store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                    }
                } finally {
                    cursor.close()
                }
                deleted = database.delete("events", "timestamp_ms < ?", args)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            // The result is the number of deleted rows; it is 0 when nothing is expired.
            deleted
        }
        19 -> {
            val store = (target as UploadJob).store as LocalEventStore
            val database = store.database()
            database.beginTransaction()
            try {
                // Clearing the dropped counters and stamping the upload time share one
                // transaction, so either both happen or neither does.
                database.compileStatement("DELETE FROM log_event_dropped").execute()
                database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            null
        }
        else -> {
            val startup = target as StartupScheduler
            @Suppress("UNCHECKED_CAST")
            for (transportTarget in (startup.store as LocalEventStore).inTransaction(io.sentry.android.replay.capture.c_2(17)) as Iterable<TransportTarget>) {
                // Each target returned by the store query is scheduled with 1 and false. An empty
                // result schedules nothing.
                startup.workScheduler.schedule(transportTarget, 1, false)
            }
            null
        }
    }
}
