/*
 * Talks to the session replay backend: it fetches a configuration for a session, uploads recording
 * envelopes and forwards event batches to the debug event bus. The API service is built from the
 * DI container on first use with the base URL and API key. The configuration fetch suspends on the
 * IO dispatcher and returns null on any exception. Uploads and debugger sends are fire-and-forget
 * launches on a supervisor scope, so one failed job does not cancel the others.
 */
package sdk.pendo.io.sessionreplay

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

import sdk.pendo.io.analytics.AnalyticsEvent
import sdk.pendo.io.coroutines.DefaultDispatcherProvider
import sdk.pendo.io.coroutines.DispatcherProvider
import sdk.pendo.io.debug.DebugEventBus
import sdk.pendo.io.di.KoinComponentHolder
import sdk.pendo.io.html.JsonSerializable
import sdk.pendo.io.html.PlatformInfo
import sdk.pendo.io.html.SessionReplayConfig
import sdk.pendo.io.logging.PendoLogger
import sdk.pendo.io.models.SessionData
import sdk.pendo.io.serialization.SessionDataSerializer
import sdk.pendo.io.utils.SessionReplayApi
import sdk.pendo.io.w2.c0_2
import sdk.pendo.io.w2.x

internal class SRRepository(
    baseUrl: String,
    apiKey: String,
    private val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider,
) : SRRepositoryContract, KoinComponentHolder {

    companion object {
        private const val TAG = "SRRepository"
    }

    // Resolved lazily from the DI container, parameterised by the base URL and API key
    private val apiService: SessionReplayApi by lazy(sdk.pendo.io.v5.b_2.a.a()) {
        getKoin().d().b().b<SessionReplayApi>(SessionReplayApi::class, null) {
            sdk.pendo.io.p5.b_2.a(baseUrl, apiKey)
        }
    }

    private val exceptionHandler by lazy {
        // The launches below set no CoroutineName, so the name logged here is "Unknown". They also
        // catch Exception themselves, so only throwables that are not Exceptions reach this
        // handler.
        CoroutineExceptionHandler { coroutineContext, exception ->
            val name = coroutineContext[CoroutineName]?.name ?: "Unknown"
            PendoLogger.e(TAG, "Uncaught exception in $name", exception)
        }
    }

    // A single scope for the main data sending logic
    private val scope = CoroutineScope(
        SupervisorJob() + exceptionHandler + dispatcherProvider.ioDispatcher
    )

    // Debugger sends run one at a time on this single-parallelism view of the dispatcher
    private val debuggerDispatcher = dispatcherProvider.ioDispatcher.limitedParallelism(1)

    override suspend fun fetchConfigurations(
        sessionData: SessionData?
    ): SessionReplayConfig? = withContext(dispatcherProvider.ioDispatcher) {
        try {
            // With a null sessionData the safe call yields null, and Kotlin's toString on null
            // gives the four-character string "null", so that literal becomes the JSON body.
            val bodyString = sessionData?.let {
                SessionDataSerializer.serialize(it)
            }.toString()

            val requestBody = c0_2.a.a(
                bodyString,
                x.e.b("application/json")
            )
            // The SDK version and the current epoch-millisecond time are sent with every request.
            apiService.getConfigurations(
                requestBody,
                PlatformInfo.sdkVersion,
                System.currentTimeMillis().toString()
            )
        } catch (e: Exception) {
            PendoLogger.d(TAG, "configureWithUserMetaData: failed ${e.message}")
            null
        }
    }

    /**
     * Returns as soon as the job is launched. A failed upload is logged at debug level and
     * dropped, with no retry.
     */
    override fun sendRecordingData(recordingEnvelope: String) {
        scope.launch {
            try {
                apiService.sendRecording(
                    c0_2.a.a(recordingEnvelope, null),
                    PlatformInfo.sdkVersion,
                    System.currentTimeMillis().toString()
                )
            } catch (e: Exception) {
                PendoLogger.d(TAG, "sendRecordingDataToBE: failed to send data to BE ${e.message}")
            }
        }
    }

    /**
     * Although suspend, this only launches the job and returns before it runs. Batches run one at
     * a time on debuggerDispatcher.
     */
    override suspend fun sendDataToDebugger(events: List<JsonSerializable>) {
        scope.launch(debuggerDispatcher) {
            try {
                // The SDK-active check happens when the job runs, not when it is queued, so a
                // batch queued while the SDK was active is dropped if the SDK is inactive by then.
                if (!PlatformInfo.isSdkActive) return@launch
                // An empty events list still sends an empty JSON array.
                val eventArray = JSONArray().apply {
                    events.forEach { event -> put(event.toJson()) }
                }
                DebugEventBus.send(AnalyticsEvent.EVENT_DEBUG_MODE_RECORDING_EVENT.eventName, eventArray)
            } catch (e: Exception) {
                PendoLogger.d(TAG, "sendDataToDebugger: failed to send data to debugger ${e.message}")
            }
        }
    }

}
