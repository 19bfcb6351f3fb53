package app.telemetry

import android.util.Log
import android.view.View
import android.view.WindowInsetsAnimation
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.preference.Preference

import app.account.AuthEvent
import app.hosts.HostModel
import app.session3.RemoteControlState
import app.settings2.SettingsData
import app.solver.ComposeHolder
import app.solver.SolverVariable

import callbacks.TaskCallback

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException
import com.rallaro.polaris.MainActivity
import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment

import config.rollout.RolloutBuilder
import config.rollout.RolloutsState

import configcache.ConfigResult
import configcache.ConfigStorage

import crashfiles.CrashReportFiles
import crashfiles.CrashReportStore

import disposables.DisposableHelper

import firebase.installations.AppSettingsHolder
import firebase.installations.CrashReporter

import functions.Acceptor

import insets.InsetValue

import io.sentry.android.core.SentryLogcatAdapter

import providers.Provider

import reporting.Reporter

import text.StringUtils

import java.io.File
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One class backs several unrelated callbacks. kind picks the branch in accept, then and toString,
 * and the meaning of first and second depends on it. A mismatched kind fails with
 * ClassCastException.
 */
class MultiTaskHandler : Acceptor, Reporter, SuccessContinuation<Any?, Any?> {
    // Selects which of the bundled behaviours this instance performs.
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Same fields as the three-argument form, with the arguments in reverse order. marker only
     * tells the overloads apart.
     */
    constructor(kind: Int, second: Any?, first: Any?, marker: Boolean) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * marker only separates this from the one-argument form, so first and second stay null here.
     */
    constructor(kind: Int, marker: Boolean) {
        this.kind = kind
    }

    /**
     * The ComposeView is not kept, and getRoot returns the ConstraintLayout.
     */
    constructor(root: ConstraintLayout, composeView: ComposeView, textView: TextView) {
        kind = 1
        first = root
        second = textView
    }

    constructor(holder: ComposeHolder) {
        kind = 4
        second = holder
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 9 gets two counters, and every other kind passed here gets two concurrent maps.
        when (kind) {
            9 -> {
                first = AtomicInteger()
                second = AtomicInteger()
            }

            else -> {
                first = ConcurrentHashMap<Any, Any>()
                second = ConcurrentHashMap<Any, Any>()
            }
        }
    }

    constructor(provider: Provider) {
        kind = 12
        // The synchronized wrapper lets the map be used from several threads.
        second = Collections.synchronizedMap(HashMap<Any, Any>())
        first = provider
    }

    constructor(bounds: WindowInsetsAnimation.Bounds) {
        kind = 2
        first = InsetValue.fromPlatform(bounds.lowerBound)
        second = InsetValue.fromPlatform(bounds.upperBound)
    }

    fun createMarkerFile() {
        val name = first as String

        try {
            val store = second as CrashReportStore
            // createNewFile leaves an existing marker in place. A failure is logged, not thrown,
            // so a missing marker never interrupts the caller.
            File(store.filesDir, name).createNewFile()
        } catch (e: IOException) {
            val message = "Error creating marker: $name"

            SentryLogcatAdapter.e("FirebaseCrashlytics", message, e)
        }
    }

    override fun accept(p0: Any?) {
        when (kind) {
            3 -> {
                val state = p0 as RemoteControlState
                val fragment: Fragment = first as RCSettingsFragment
                val activity = fragment.activity
                // When the fragment is detached there is no activity, and the state change is
                // dropped.
                if (activity != null) {
                    val preference = second as Preference
                    activity.runOnUiThread(androidx.fragment.app.c_2(preference, state, fragment, 17))
                }
            }

            else -> {
                // The cast only checks the event type, so an event of another type throws here.
                p0 as AuthEvent

                val weakActivity: Reference<*> = first as WeakReference<*>
                val current = weakActivity.get() as MainActivity?
                if (current != null) {
                    current.pendingRequest?.let { DisposableHelper.cancel(it) }
                }
                // The weak reference is read again, so the dialog is skipped if the activity was
                // collected after the cancel.
                val activity = weakActivity.get() as MainActivity?
                activity?.showAccessCodeDialog(second as HostModel)
            }
        }
    }

    @Throws(FirebaseRemoteConfigClientException::class)
    fun buildRolloutsState(configResult: ConfigResult): RolloutsState {
        val rollouts: JSONArray = configResult.rollouts
        val templateVersion = configResult.templateVersion
        val set = HashSet<Any?>()
        var i = 0
        while (i < rollouts.length()) {
            try {
                val jsonObject: JSONObject = rollouts.getJSONObject(i)
                val rolloutId = jsonObject.getString("rolloutId")
                val keys: JSONArray = jsonObject.getJSONArray("affectedParameterKeys")
                // Only the first affected key is used, and extra keys are logged and ignored.
                if (keys.length() > 1) {
                    SentryLogcatAdapter.w(
                        "FirebaseRemoteConfig",
                        String.format(
                            "Rollout has multiple affected parameter keys.Only the first key will be included in RolloutsState. rolloutId: %s, affectedParameterKeys: %s",
                            rolloutId, keys
                        )
                    )
                }
                // A rollout with no keys gets an empty parameter key. The value comes from the
                // first storage, then the second, then falls back to an empty string.
                val parameterKey = keys.optString(0, "")
                var value = readCachedString(first as ConfigStorage, parameterKey)
                if (value == null) {
                    value = readCachedString(second as ConfigStorage, parameterKey)
                    if (value == null) {
                        value = ""
                    }
                }
                val builder = RolloutBuilder()
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                builder.rolloutId = rolloutId
                val variantId = jsonObject.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                builder.variantId = variantId
                if (parameterKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                builder.parameterKey = parameterKey
                builder.parameterValue = value
                builder.templateVersion = templateVersion
                builder.setFlags = builder.setFlags or 1
                set.add(builder.build())
                i++
            } catch (e: JSONException) {
                throw FirebaseRemoteConfigClientException(
                    "Exception parsing rollouts metadata to create RolloutsState.",
                    e
                )
            }
        }
        return RolloutsState(set)
    }

    override fun getRoot(): View = first as ConstraintLayout

    @Suppress("UNCHECKED_CAST")
    override fun then(p0: Any?): Task<Any?> {
        when (kind) {
            6 -> {
                val settings = p0 as SettingsData?
                val holder = second as AppSettingsHolder
                val sessionId: String? = null
                val task: Task<*>
                // Without settings nothing is sent, and a completed null task keeps the chain
                // going.
                if (settings == null) {
                    SentryLogcatAdapter.w(
                        "FirebaseCrashlytics",
                        "Received null app settings, cannot send reports at crash time.", null
                    )
                    task = Tasks.forResult<Any?>(null)
                } else {
                    val unsentReports = CrashReporter.checkForUnsentReports(holder.reporter)
                    val reporter = holder.reporter
                    task = Tasks.whenAll(
                        unsentReports,
                        reporter.reportingCoordinator.sendReports(
                            reporter.backgroundWorker.executor,
                            if (holder.useSessionId) first as String else sessionId
                        )
                    )
                }
                return task as Task<Any?>
            }

            else -> {
                val enabled = p0 as Boolean
                val root = second as CrashReporter
                val task: Task<*>
                // With collection disabled, matching crash files in the files dir and every file
                // in the three report directories are deleted before deletedSignal is completed.
                if (!enabled) {
                    // 2 is Log.VERBOSE, and the 3 below is Log.DEBUG.
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null)
                    }

                    val fileStore = root.fileStore
                    val filter = CrashReporter.crashFileFilter
                    for (file in CrashReportStore.toList(fileStore.filesDir.listFiles(filter)) as List<File>) {
                        file.delete()
                    }

                    val reportStore = (root.reportingCoordinator.reportPersistence as CrashReportFiles).fileStore
                    CrashReportFiles.deleteFiles(CrashReportStore.toList(reportStore.reportsDir.listFiles()))
                    CrashReportFiles.deleteFiles(CrashReportStore.toList(reportStore.priorityReportsDir.listFiles()))
                    CrashReportFiles.deleteFiles(CrashReportStore.toList(reportStore.nativeReportsDir.listFiles()))

                    root.deletedSignal.trySetResult(null)

                    task = Tasks.forResult<Any?>(null)
                } else {
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null)
                    }

                    val booleanValue = enabled
                    val dataGate = root.dataCollection
                    if (!booleanValue) {
                        throw IllegalStateException("An invalid data collection token was used.")
                    }

                    dataGate.tokenSignal.trySetResult(null)

                    // Sending is chained after first succeeds and runs on the background executor.
                    task = (first as Task<Any?>).onSuccessTask(root.backgroundWorker.executor, TaskCallback(this, 13))
                }
                return task as Task<Any?>
            }
        }
    }

    override fun toString(): String {
        when (kind) {
            2 -> return "Bounds{lower=" + (first as InsetValue) + " upper=" + (second as InsetValue) + "}"

            4 -> {
                val variable = first as SolverVariable?
                var text = "[ "
                if (variable != null) {
                    // Builds "[ ", then the nine entries of w0 each followed by a space, then "] "
                    // and the variable itself.
                    for (i in 0 until 9) {
                        text = StringUtils.builderOf(text).append((first as SolverVariable).w0[i]).append(" ").toString()
                    }
                }
                return StringUtils.builderWith(text, "] ").append(first as SolverVariable?).toString()
            }

            else -> return super.toString()
        }
    }

    companion object {

        /** Reading from storage error message.  */
        private const val READING_STORAGE_FILE_ERROR = "Reading from storage file failed."

        /**
         * Returns null, never throws, when the config cannot be read or lacks the key.
         */
        @JvmStatic
        fun readCachedString(configStorage: ConfigStorage, substring: String): String? {
            // Prefer the already completed cached task; otherwise wait for the stored config.
            var cachedConfig: ConfigResult? = null
            var fromCache = false
            // cachedTask is read under the storage's lock, so its presence and its success are
            // seen together.
            synchronized(configStorage) {
                val cached = configStorage.cachedTask
                if (cached != null && cached.isSuccessful) {
                    cachedConfig = configStorage.cachedTask.result as ConfigResult?
                    fromCache = true
                }
            }

            if (!fromCache) {
                cachedConfig = try {
                    // With no cached result this blocks until the stored config loads.
                    // Interruption, failure or timeout all yield null.
                    val task = configStorage.get()
                    ConfigStorage.await(task) as ConfigResult?
                } catch (e: InterruptedException) {
                    Log.d("FirebaseRemoteConfig", READING_STORAGE_FILE_ERROR, e)
                    null
                } catch (e: ExecutionException) {
                    Log.d("FirebaseRemoteConfig", READING_STORAGE_FILE_ERROR, e)
                    null
                } catch (e: TimeoutException) {
                    Log.d("FirebaseRemoteConfig", READING_STORAGE_FILE_ERROR, e)
                    null
                }
            }

            val result = cachedConfig
            if (result != null) {
                return try {
                    // A key missing from the config throws JSONException, which also yields null.
                    result.config.getString(substring)
                } catch (e: JSONException) {
                    null
                }
            }
            return null
        }
    }
}
