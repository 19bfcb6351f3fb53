package app.logging

import androidx.compose.runtime.a_2
import app.session3.SessionManager
import com.rallaro.secrets.Secrets
import io.sentry.android.core.SentryLogcatAdapter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class SplunkWriter(private val session: SessionManager) : a_2() {
    private val pendingEvents = arrayListOf<SplunkLogItem>()
    lateinit var installationId: String
    var correlationId: String? = null

    /** The user key sent with each event. */
    var cipUserKey: String
        get() = A
        set(value) {
            A = value
        }

    /** The name some callers use for correlationId: the id of this run of the app. */
    var sessionId: String?
        get() = correlationId
        set(value) {
            correlationId = value
        }
    private val controlCharacters = Regex("[\\u0000-\\u001F]")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(5L, TimeUnit.SECONDS)
        .writeTimeout(5L, TimeUnit.SECONDS)
        .build()
    var flushThread: Thread? = null

    /** The name some callers use for flushThread. */
    var workerThread: Thread?
        get() = flushThread
        set(value) {
            flushThread = value
        }

    /**
     * The worker thread's loop: sends the due events every second, for as long as it is this
     * writer's flush thread.
     */
    fun runWorker() {
        while (flushThread === Thread.currentThread()) {
            flushEvents(false)
            try {
                Thread.sleep(1000L)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    /**
     * Queues an event of level Info and above as one JSON item; the queue holds at most 1000.
     */
    override fun write(event: LogEvent) {
        val levelText = when (event.level) {
            7 -> "Assert"
            6 -> "Error"
            5 -> "Warning"
            4 -> "Info"
            else -> return
        }
        // Backslashes, quotes and control characters are escaped so the message stays a valid JSON string.
        val sanitizedMessage = event.message.replace("\\", "\\\\").replace("\"", "\\\"")
            .replace(controlCharacters) { "\\u%04x".format(it.value[0].code) }
        synchronized(pendingEvents) {
            if (pendingEvents.size >= 1000) {
                SentryLogcatAdapter.e("SplunkWriter", "Max log queue size reached! The other threads suppress the worker thread.")
                return
            }
            val timestamp = dateFormat.format(Date(System.currentTimeMillis()))
            // A session without an id is sent with an empty sessionId field.
            val id = session.sessionId ?: ""
            val payload = "{ \"cipUserKey\": \"" + cipUserKey + "\", \"level\": \"" + levelText +
                "\", \"category\": \"" + event.tag + "\", \"message\": \"" + sanitizedMessage +
                "\", \"time\": \"" + timestamp + "\", \"sessionId\": \"" + id + "\" }"
            pendingEvents.add(SplunkLogItem(payload))
        }
    }

    override fun l() {
        flushThread = null
        super.l()
    }

    /**
     * Posts queued events as one JSON message. Returns false when nothing was due or the send
     * failed. Failed items return to the head of the queue.
     */
    fun flushEvents(force: Boolean): Boolean {
        val events = mutableListOf<SplunkLogItem>()
        val jsonEventStrings = arrayListOf<String>()
        synchronized(pendingEvents) {
            // A batch is due at 50 queued items, when the oldest item is over 30 s old, or when
            // forced. E.g. 12 items whose oldest is 31 s old are all sent in one batch.
            if (pendingEvents.size >= 50
                || (pendingEvents.size > 0 && (pendingEvents[0].timestamp < System.currentTimeMillis() - 30000 || force))
            ) {
                //Move queued events over to jsonEventStrings. Log items can be large so unless forced
                //at most 300 of them are sent in one message.
                while (pendingEvents.size > 0 && (events.size < 300 || force)) {
                    // Items are taken from the head, so they are sent in the order they were
                    // queued.
                    val item = pendingEvents[0]
                    jsonEventStrings.add(item.eventJson)
                    pendingEvents.removeAt(0)
                    events.add(item)
                }
            }
        }
        // Nothing was due, so no request is made.
        if (jsonEventStrings.isEmpty()) {
            return false
        }
        // Joined with commas so the result fits inside the events array literal. E.g. {a} and {b}
        // become {a},{b}.
        val eventsJson = buildString {
            for (event in jsonEventStrings) {
                if (length > 0) {
                    append(",")
                }
                append(event)
            }
        }
        val jsonBlock =
            """{"Records": {"source": "PolarisMobileApp","installationId": "$installationId","correlationId": "$correlationId","deviceId": "","component": "","platform": "Android","productVersion": "6.3.3533 - 3533","events": [$eventsJson]}}"""

        var success: Boolean
        try {
            val url = System.getProperty("rallaro.logs.url") ?: "https://dumpster.$host/api/sendEventsV2"
            val request = Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("Authorization", "API-KEY $apiKey")
                .post(jsonBlock.toRequestBody("application/json".toMediaType()))
                .build()

            // Blocks the calling thread until the call finishes. The client timeouts limit how
            // long that can take.
            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful) {
                success = true
            } else {
                success = false
                SentryLogcatAdapter.e(
                    "SplunkWriter", "Failed to send events. Response code: ${response.code}, " +
                            "message: ${response.message}"
                )
            }
            // The body is not read; closing the response frees its connection.
            response.close()
        } catch (e: IOException) {
            SentryLogcatAdapter.e("SplunkWriter", "Cannot send events: $e")
            success = false
        }

        // Re-inserting at index 0 keeps these older items ahead of any queued while the request
        // was running.
        if (!success) {
            synchronized(pendingEvents) {
                //If the write was unsuccessful, add the items back to the queue.
                pendingEvents.addAll(0, events)
            }
        }
        return success
    }

    companion object {
        val host = "logs.remote-help.example"
        val apiKey = Secrets().getvzatLUGG("com.goto.resolve.expert")
    }

}
