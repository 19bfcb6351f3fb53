/*
 * Handles the result of an activity launched for a remote session and doubles as a search close
 * listener. When the result is OK and carries a SessionType plus a session id, it builds a string
 * map of analytics parameters and sends a "StopSessionPolarisMobileApp" event. It then schedules a
 * SessionStartTask to run once, 500 ms later, on a java.util.Timer thread.
 */
package app.polaris.main

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.SearchView
import analytics.AnalyticsEvent
import app.session3.SessionType
import com.rallaro.RallaRoApplication
import com.rallaro.polaris.MainActivity
import com.rallaro.polaris.SessionStartTask
import java.util.Timer
import kotlin.concurrent.timerTask

class ActivityResultSessionStopper(val activity: MainActivity)
    : ActivityResultCallback<ActivityResult>, SearchView.OnCloseListener {
        /** Closing the search leaves the default behaviour: the query is cleared, the list refilled. */
        override fun onClose(): Boolean = false

        /**
         * Each step below returns silently when its condition fails: a non-OK result code, null
         * data, a missing or non-SessionType extra, or a missing session id.
         */
        override fun onActivityResult(result: ActivityResult) {
            with(result) {
                if (resultCode == Activity.RESULT_OK) {
                    data?.run {
                        getSerializableExtra("key_session_type")?.let { sessionType ->
                            if (sessionType is SessionType) {
                                // A missing elapsed-time extra does not stop the flow, unlike a
                                // missing session id.
                                val elapsedTime = getStringExtra("key_formatElapsedTime") ?: ""
                               getStringExtra("key_session_id")?.let { sessionID ->
                                    val machineKey = mapOf("sa_machineKey" to
                                            RallaRoApplication.instance.saTracker.machineKey)
                                    val sessionParam = mapOf("sa_sessionId" to sessionID)
                                    // Map plus returns a new map, so the var is reassigned for
                                    // each optional field. A field is added only when its whole
                                    // null-safe chain is non-null. For example, with planType set
                                    // and g2p null, the map holds just the machine key, the
                                    // session id and sa_plantype.
                                    var sessionHashMap: Map<String, String?> = machineKey + sessionParam
                                    activity.account.accountInfo?.planType?.let {
                                        val planType = mapOf("sa_plantype" to it)
                                        sessionHashMap = sessionHashMap + planType
                                    }

                                    activity.account.accountInfo?.g2p?.membershipKey?.let {
                                        val memberShipKey = mapOf("sa_membershipkey" to it)
                                        sessionHashMap = sessionHashMap + memberShipKey
                                    }

                                    activity.account.accountInfo?.g2p?.plan?.isTrial?.let {
                                        // The Boolean becomes the text "true" or "false" because
                                        // the map's values are strings.
                                        val isTrialPlan = mapOf("sa_istrial" to
                                                (if (it) "true" else "false"))
                                        sessionHashMap = sessionHashMap + isTrialPlan
                                    }

                                    activity.account.accountInfo?.g2p?.accountKey?.let {
                                        val accountKey =  mapOf("sa_accountkey" to
                                                it)
                                        sessionHashMap = sessionHashMap + accountKey
                                    }

                                    RallaRoApplication.instance.saTracker.transmit(AnalyticsEvent(
                                        "StopSessionPolarisMobileApp", sessionHashMap))

                                    // The task runs on the timer's own background thread, not the
                                    // UI thread. Cancelling the timer in finally ends that thread
                                    // even when task.run throws.
                                    val timer = Timer()
                                    val task = SessionStartTask(activity, sessionID, elapsedTime)
                                    timer.schedule(timerTask { try { task.run() } finally { timer.cancel() } }, 500)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
