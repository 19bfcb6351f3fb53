/*
 * Tracks a landing-preference choice to analytics and completes Tasks continuations with true,
 * while kind only picks the toString label. Static helpers, which share no state with instances,
 * open a JSON HTTP connection with fixed timeouts, delete whole ScopedSetup spans around a
 * collapsed cursor in an Editable, and copy a KeyEvent with its meta state cleared.
 */
package app.input

import analytics.AnalyticsEvent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.view.KeyEvent
import app.logging.LogHelper as AppLogger
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.rallaro.RallaRoApplication
import android.view.inputmethod.InputConnection as BatchEditor
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.math.max
import kotlin.math.min
import androidx.emoji2.text.EmojiSpan as ScopedSetup

class SingletonAction(
    @JvmField val kind: Int
) : Runnable, SuccessContinuation<Void?, Boolean>, notifications.PushNotificationBuilder {

    override fun run() {}
    fun execute() {}

    fun record(
        eventKey: Long,
        formattedReason: String?
    ) {
    }

    fun now(): Long = System.currentTimeMillis()

    /**
     * At most a debug line is written, and only when the FirebaseCrashlytics tag is loggable at
     * DEBUG, so the bundle is never read.
     */
    fun logEvent(bundle: Bundle?) {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
        }
    }

    fun apply(input: Any?): Any? = input

    /**
     * Both branches log and track the same event name and differ only in the value under
     * sa_landingPreference, so analytics can split the event by that one key.
     */
    fun onLandingPreferenceChanged(isPreferred: Boolean) {
        if (isPreferred) {
            AppLogger.info("MobileAppUILandingPreference", "MobileAppUILandingPreference --> Polaris")

            RallaRoApplication.instance.analytics.track(
                AnalyticsEvent(
                    "MobileAppUILandingPreference",
                    mapOf("sa_landingPreference" to "Polaris")
                )
            )
        } else {
            AppLogger.info("MobileAppUILandingPreference", "MobileAppUILandingPreference --> URSA")

            RallaRoApplication.instance.analytics.track(
                AnalyticsEvent(
                    "MobileAppUILandingPreference",
                    mapOf("sa_landingPreference" to "URSA")
                )
            )
        }
    }

    fun value(): String? = null

    /**
     * The previous task's result is ignored and an already completed task holding true is
     * returned, so a chained continuation always resolves successfully.
     */
    override fun then(result: Void?): Task<Boolean> = Tasks.forResult(true)

    override fun toString(): String {
        // Only kind 0 and 1 have fixed labels; any other value falls back to the default class
        // name and hash string.
        return when (kind) {
            0 -> "EmptyAction"
            1 -> "IdentityFunction"
            else -> super.toString()
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun openAnalyticsConnection(urlString: String): HttpURLConnection {
            // Turning MalformedURLException into IOException lets callers handle bad input and
            // network failure through the single exception this method declares.
            val urlConnectionUrl: URL = try {
                URL(urlString)
            } catch (e: MalformedURLException) {
                throw IOException("Attempted to use malformed url: $urlString", e)
            }
            // openConnection only prepares the connection and sends no request until the caller
            // connects or reads, so the settings below still apply.
            val connection = urlConnectionUrl.openConnection() as HttpURLConnection
            // Timeouts are in milliseconds: 15 seconds to connect and 20 seconds for each read
            // before an exception is thrown.
            connection.connectTimeout = 15000
            connection.readTimeout = 20000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("User-Agent", "analytics-android/4.11.3")
            connection.doInput = true
            return connection
        }

        /**
         * Deletes every ScopedSetup span that reaches into the range around a collapsed cursor as
         * one batch edit, widening the range to whole spans, and returns true only when such a
         * deletion happened, so false tells the caller the text is unchanged.
         */
        @JvmStatic
        fun deleteSpanAtSelection(
            editThread: BatchEditor,
            text: Editable?,
            leftDeletes: Int,
            rightDeletes: Int,
            deleteTypeFocusedial: Boolean
        ): Boolean {
            if (text != null && leftDeletes >= 0 && rightDeletes >= 0) {
                var leftCursor = Selection.getSelectionStart(text)
                var rightCursor = Selection.getSelectionEnd(text)
                // A real selection (start different from end) or a missing one (-1) is left alone
                // and ends in false.
                if (leftCursor != -1 && rightCursor != -1 && leftCursor == rightCursor) {
                    var leftMax: Int
                    var rightMax: Int
                    // With the flag set, the delete counts are code points, so a surrogate pair
                    // counts as one step.
                    if (deleteTypeFocusedial) {
                        // move the start back by whole code points; -1 marks an unpaired surrogate
                        var remainingLeftDeletes = max(leftDeletes, 0)
                        val length: Int = text.length
                        leftMax = -1
                        // Example: in text a, H, L, b with H and L a surrogate pair at indices 1
                        // and 2, a cursor at 3 and leftDeletes 1 reads L (sets the flag), then H
                        // (counts one), ending with leftMax 1.
                        if (leftCursor >= 0 && length >= leftCursor && remainingLeftDeletes >= 0) {
                            var reachedHighSurrogate = false
                            while (true) {
                                if (remainingLeftDeletes == 0) {
                                    leftMax = leftCursor
                                    break
                                }
                                leftCursor--
                                if (leftCursor < 0) {
                                    // Running past the start counts as reaching index 0, except
                                    // halfway through a pair: a lone low surrogate at index 0
                                    // leaves leftMax at -1.
                                    if (!reachedHighSurrogate) leftMax = 0
                                    break
                                }
                                val currentChar = text[leftCursor]
                                if (reachedHighSurrogate) {
                                    if (!currentChar.isHighSurrogate()) break
                                    remainingLeftDeletes--
                                    reachedHighSurrogate = false
                                } else if (!currentChar.isSurrogate()) {
                                    remainingLeftDeletes--
                                } else if (currentChar.isHighSurrogate()) {
                                    break
                                } else {
                                    // A low surrogate only counts once the next step back finds
                                    // its high surrogate.
                                    reachedHighSurrogate = true
                                }
                            }
                        }
                        // move the end forward by whole code points; -1 marks an unpaired surrogate
                        var remainingRightDeletes = max(rightDeletes, 0)
                        val maxLength: Int = text.length
                        rightMax = -1
                        if (rightCursor >= 0 && maxLength >= rightCursor && remainingRightDeletes >= 0) {
                            var reachedLowSurrogate = false
                            while (true) {
                                if (remainingRightDeletes == 0) {
                                    rightMax = rightCursor
                                    break
                                }
                                // Reaching the end of the text stops at its length unless a high
                                // surrogate was just passed without its low half.
                                if (rightCursor >= maxLength) {
                                    if (!reachedLowSurrogate) rightMax = maxLength
                                    break
                                }
                                val currentChar = text[rightCursor]
                                if (reachedLowSurrogate) {
                                    if (!currentChar.isLowSurrogate()) break
                                    remainingRightDeletes--
                                    rightCursor++
                                    reachedLowSurrogate = false
                                } else if (!currentChar.isSurrogate()) {
                                    remainingRightDeletes--
                                    rightCursor++
                                } else if (currentChar.isLowSurrogate()) {
                                    break
                                } else {
                                    // A high surrogate is stepped over and the next character must
                                    // be its low half. For the text above, with the cursor at 1
                                    // and rightDeletes 1, the walk ends with rightMax 3.
                                    rightCursor++
                                    reachedLowSurrogate = true
                                }
                            }
                        }
                        // Any unpaired surrogate on either side aborts before the text is touched.
                        if (leftMax == -1 || rightMax == -1) {
                            return false
                        }
                    } else {
                        // Plain char counts are clamped to the text; a cursor at 5 with
                        // leftDeletes 10 gives leftMax 0.
                        leftMax = max(leftCursor - leftDeletes, 0)
                        rightMax = min(rightCursor + rightDeletes, text.length)
                    }
                    val setupSpans = text.getSpans(leftMax, rightMax, ScopedSetup::class.java)
                    if (setupSpans != null && setupSpans.isNotEmpty()) {
                        var leftSpanPos = leftMax
                        var rightSpanPos = rightMax
                        // The range grows to the union of all found spans so no span is left
                        // partly deleted; a range of 3 to 4 with a span from 2 to 6 becomes 2 to
                        // 6.
                        for (span in setupSpans) {
                            val spanStart = text.getSpanStart(span)
                            val spanEnd = text.getSpanEnd(span)
                            leftSpanPos = min(spanStart, leftSpanPos)
                            rightSpanPos = max(spanEnd, rightSpanPos)
                        }
                        // Span bounds are clamped again so the delete never goes past either end
                        // of the text.
                        val minMargin = max(leftSpanPos, 0)
                        val maxMargin = min(rightSpanPos, text.length)
                        // Wrapping the delete in a batch edit makes the input method see it as a
                        // single change.
                        editThread.beginBatchEdit()
                        text.delete(minMargin, maxMargin)
                        editThread.endBatchEdit()
                        return true
                    }
                }
            }
            return false
        }


        @JvmStatic
        fun copyKeyEvent(event: KeyEvent): KeyEvent {
            // Meta state is passed as 0, so the copy drops modifier state while keeping the times,
            // action, key code, repeat count, device, scan code and flags.
            val newEvent = KeyEvent(
                event.downTime,
                event.eventTime,
                event.action,
                event.keyCode,
                event.repeatCount,
                0,
                event.deviceId,
                event.scanCode,
                event.flags
            )
            // The source is copied by reflection, and if getSource or setSource cannot be found or
            // invoked, the exception is ignored and the copy keeps the source the constructor gave
            // it.
            try {
                val setSource = KeyEvent::class.java.getMethod("setSource", Integer.TYPE)
                setSource.invoke(
                    newEvent,
                    KeyEvent::class.java.getMethod("getSource").invoke(event)
                )
            } catch (e: Exception) {
            }
            return newEvent
        }
    }
}
