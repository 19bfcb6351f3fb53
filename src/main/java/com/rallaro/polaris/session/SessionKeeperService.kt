/*
 * Runs a foreground service that keeps a session alive and shows one notification, which a
 * main-thread runnable rebuilds every second. onStartCommand records a fallback start time, puts
 * the service in the foreground with a waiting notification and starts a single
 * StartNotificationRunnable. Each tick of that runnable reads the public inBackground and
 * backgroundStartMillis fields, which this class never writes. From them it shows either an
 * elapsed-time label or a countdown to the background limit. Every stop goes through endSession:
 * an inactive session, a countdown that reaches zero, an in-app session-stopped broadcast, or a
 * foreground-service timeout. onDestroy removes what onCreate and onStartCommand registered.
 */
package com.rallaro.polaris.session

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.rallaro.R
import com.rallaro.polaris.attended.SessionActivity
import app.session3.SessionBinder
import app.session3.SessionKeeperLifecycleObserver
import app.session3.SessionManager
import app.session3.SessionType
import app.enduser.SessionNameTracker
import androidx.core.app.ServiceCompat
import app.logging.LogHelper
import java.time.Instant
import javax.inject.Inject
import kotlin.math.max

/**
* Foreground service that keeps the session alive and shows an ongoing notification
* with the session timer.
*
* While the app is in the background, the session lasts no more than 10 minutes;
* the notification then shows the time left before the session is disconnected.
*/
class SessionKeeperService : Hilt_SessionKeeperService() {
    /**
     * The runnable reads isActive, sessionMode and startEpochSecond from this manager, and the
     * timeout paths ask it to end the session.
     */
    @Inject
    lateinit var session: SessionManager

    /**
     * Supplies the customer name or host name that is shown once the session has its own start
     * time.
     */
    @Inject
    lateinit var endUserRepository: SessionNameTracker

    /**
     * Main-looper handler that runs the refresh loop; passing the runnable to removeCallbacks
     * cancels any tick still pending.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Non-null while a refresh loop is scheduled. Repeated onStartCommand calls therefore never
     * post a second loop, and the field is cleared whenever the loop is cancelled.
     */
    private var notificationUpdater: StartNotificationRunnable? =
        null

    /**
     * Wall-clock time in millis that starts the background countdown; the session ends
     * BackgroundMaxDurationMs after it.
     */
    var backgroundStartMillis: Long = 0L
    /**
     * Overwritten on every onStartCommand. It serves as the elapsed-time base only while the
     * session has no start time of its own.
     */
    private var startEpochSecond = 0L
    /**
     * When true, each tick takes the countdown branch instead of the elapsed-time branch.
     */
    var inBackground = false

    override fun onCreate() {
        super.onCreate()
        // buildNotification looks up the same channel id again, so every notification posts to the
        // channel created here.
        val channelId = getString(R.string.NOTIFICATION_CHANNEL_BACKGROUND_ID)
        val name = getString(R.string.notification_channel_background_title)
        val description = getString(R.string.notification_channel_background_desc)
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        // Create the notification channel
        val channel =
            NotificationChannel(channelId, name, importance).apply {
                this.description = description
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                vibrationPattern =
                    longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            }

        // Register the channel with the system.
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists only updates its name and description; its
        // other settings are left as they are.
        notificationManager.createNotificationChannel(channel)
        // The receiver is not exported, so only broadcasts sent from within this app reach
        // sessionEndedReceiver. onDestroy unregisters it.
        ContextCompat.registerReceiver(
            this,
            sessionEndedReceiver,
            IntentFilter(ActionSessionStopped),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // For foreground detection
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        LogHelper.info(TAG, "onStartCommand ${intent?.action}")
        // Each start command resets this, so a later start restarts the fallback elapsed time from
        // zero.
        startEpochSecond = Instant.now().epochSecond
        try {
            val title = getString(R.string.notification_foreground_title)
            val contentText = getString(R.string.notification_waiting_for_end_user)

            val notification = buildNotification(
                title = title,
                contentText = contentText
            )
            // This bitmask is passed only on API 29 and above; older releases use the
            // startForeground overload without a type.
            val foregroundServiceType = when {
                Build.VERSION.SDK_INT >= 34 -> ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC or ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING
                else -> ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            }

            if (Build.VERSION.SDK_INT >= 34) {
                ServiceCompat.startForeground(
                    this@SessionKeeperService,
                    FOREGROUND_SERVICE_ID,
                    notification,
                    foregroundServiceType
                )
            } else if (Build.VERSION.SDK_INT >= 29) {
                ServiceCompat.startForeground(
                    this@SessionKeeperService,
                    FOREGROUND_SERVICE_ID,
                    notification,
                    foregroundServiceType
                )
            } else {
                startForeground(
                    FOREGROUND_SERVICE_ID,
                    notification
                )
            }
            // A loop that is already running is kept as it is, so extra start commands don't add
            // more ticks per second.
            if (notificationUpdater == null) {
                val r = StartNotificationRunnable(this)
                // Posted with no delay. The first tick runs on the main loop after this method
                // returns and replaces the waiting text.
                handler.post(r)
                notificationUpdater = r
            }
        } catch (e: Exception) {
            // Any failure, including the platform refusing the foreground start, stops only this
            // start id and tells the system not to recreate the service.
            LogHelper.logError(TAG, "Failed to start foreground service: ${e.message}", e)
            stopSelf(startId)
            return Service.START_NOT_STICKY
        }

        // The system may recreate a sticky service after killing it and pass a null intent, which
        // only the log line above reads.
        return START_STICKY
    }

    override fun onDestroy() {
        // The order is receiver, pending tick, foreground notification, then observer, so nothing
        // registered by this instance outlives it.
        unregisterReceiver(sessionEndedReceiver)
        notificationUpdater?.let {
            handler.removeCallbacks(it)
            notificationUpdater = null
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        super.onDestroy()
    }

    /**
     * Both timeout overloads end the session before the service stops itself, so a timed-out
     * foreground service never leaves the session running.
     */
    override fun onTimeout(startId: Int) {
        LogHelper.warning(TAG, "Foreground service timeout reached, disconnecting session")
        session.requestEnd()
        endSession()
    }

    override fun onTimeout(
        startId: Int,
        fgsType: Int,
    ) {
        LogHelper.warning(TAG, "Foreground service timeout reached, disconnecting session")
        session.requestEnd()
        endSession()
    }

    /**
     * Cancels the refresh loop before removing the notification, so no later tick can post it
     * again. stopSelf then leads to onDestroy. A second call finds notificationUpdater null and
     * skips the cancel.
     */
    private fun endSession() {
        notificationUpdater?.let {
            handler.removeCallbacks(it)
            notificationUpdater = null
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Called once per tick. Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so
     * each call updates the same two pending intents instead of creating new ones.
     */
    private fun buildNotification(
        title: String,
        contentText: String,
    ): Notification {
        // main intent when tapped or "return"
        val returnIntent =
            Intent().apply {
                setClass(this@SessionKeeperService, SessionActivity::class.java)
                // CLEAR_TOP reuses an existing SessionActivity in the task and closes any
                // activities above it.
                flags =
                    (
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    )
                setPackage(packageName)
            }
        val pendingReturn =
            PendingIntent.getActivity(
                this@SessionKeeperService,
                0,
                returnIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

        // end session intent
        val endSessionIntent =
            Intent().apply { setClass(this@SessionKeeperService, SessionBroadcastReceiver::class.java) }
        // SessionBroadcastReceiver matches on this action. The explicit class and package send the
        // broadcast only to that receiver in this app.
        endSessionIntent.action = SessionBroadcastReceiver.ActionCloseSession
        endSessionIntent.setPackage(packageName)
        val pendingEndSession =
            PendingIntent.getBroadcast(
                this@SessionKeeperService,
                0,
                endSessionIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

        return Notification
            .Builder(
                this@SessionKeeperService,
                getString(R.string.NOTIFICATION_CHANNEL_BACKGROUND_ID),
            ).apply {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(title)
                setContentText(contentText)
                setStyle(Notification.BigTextStyle())
                setContentIntent(pendingReturn)
                // The close action sends the end-session broadcast; the second action reuses the
                // tap intent to return to SessionActivity.
                addAction(
                    Notification.Action
                        .Builder(
                            Icon.createWithResource(
                                this@SessionKeeperService,
                                R.drawable.ic_close,
                            ),
                            getString(R.string.notification_background_action_close),
                            pendingEndSession,
                        ).build(),
                )
                addAction(
                    Notification.Action
                        .Builder(
                            Icon.createWithResource(
                                this@SessionKeeperService,
                                R.drawable.ic_connect,
                            ),
                            getString(R.string.notification_background_action_return),
                            pendingReturn,
                        ).build(),
                )
                setAutoCancel(true)
                // Ongoing keeps the user from swiping the notification away. onlyAlertOnce stops
                // the per-second notify calls from sounding or vibrating again.
                setOngoing(true)
                setOnlyAlertOnce(true)
                setColor(ContextCompat.getColor(this@SessionKeeperService, R.color.gotoResolveBrandPurple))
            }.build()
    }

    /**
     * Every bind returns the same SessionBinder instance, which is created when the service is
     * constructed.
     */
    override fun onBind(intent: Intent?): IBinder = binder

    private val binder = SessionBinder()

    /**
     * One tick of the refresh loop. It posts itself again one second later unless it ends the
     * session, and it keeps a reference to the service until its callback is removed.
     */
    class StartNotificationRunnable(
        private val service: SessionKeeperService,
    ) : Runnable {
        override fun run() {
            // session no longer active
            if (!service.session.isActive) {
                // An inactive session stops the loop here, with no reschedule.
                service.endSession()
                return
            }
            val handler = service.handler
            val notificationManager = service.getSystemService(NotificationManager::class.java)
            if (service.inBackground) {
                // Example: backgroundStartMillis 1,000,000 and a current time of 1,450,000 give
                // 1,000,000 + 600,000 - 1,450,000 = 150,000 ms left. Past the deadline the
                // difference is negative, and max clamps it to 0, which selects the expiry branch.
                val remainingMillis = max(service.backgroundStartMillis + BackgroundMaxDurationMs - System.currentTimeMillis(), 0L)

                if (remainingMillis > 0L) {
                    val content = service.getString(R.string.notification_background_content)
                    // formatElapsedTime takes seconds, and integer division drops the leftover
                    // millis, so 150,999 ms shows as 02:30.
                    val formattedTime = DateUtils.formatElapsedTime(remainingMillis / 1000)

                    if (notificationManager != null) {
                        val title = service.getString(R.string.notification_background_title)
                        val contentText = "$content $formattedTime"

                        val notification = service.buildNotification(title = title, contentText = contentText)

                        // Update the foreground notification with the time left
                        notificationManager.notify(
                            FOREGROUND_SERVICE_ID,
                            notification,
                        )
                    } else {
                        LogHelper.warning(TAG, "NotificationManager unavailable, skipping notification update")
                    }
                    // Reschedule updates every second
                    handler.postDelayed(this, 1000L)
                } else {
                    // Time elapsed in background, end the session
                    LogHelper.info(TAG, "Background timeout expired, disconnecting session")
                    // Not rescheduling ends the loop here. The session end is requested before the
                    // service stops itself.
                    service.session.requestEnd()
                    service.endSession()
                }
            } else {
                if (notificationManager != null) {
                    val title = service.getString(R.string.notification_foreground_title)
                    // without a session start time show the waiting text, otherwise the end user's name
                    val label =
                        if (service.session.startEpochSecond == null) {
                            // Before the session has its own start time, the text depends on the
                            // mode: unattended sessions wait for a device, and all other modes
                            // wait for the end user.
                            when (service.session.sessionMode) {
                                SessionType.Unattended -> service.getString(R.string.ua_waiting_for_device)
                                else -> service.getString(R.string.notification_waiting_for_end_user)
                            }
                        } else {
                            val repository = service.endUserRepository
                            // Falls back from the customer name to the host name and then to a
                            // default string resource.
                            repository.customerName
                                ?: repository.customerHostName
                                ?: repository.context.getString(R.string.customer_name_def_value)
                        }
                    val endTime = Instant.now().epochSecond
                    val contentText =
                        "$label ${DateUtils.formatElapsedTime(
                            endTime - (service.session.startEpochSecond ?: service.startEpochSecond),
                        )}"
                    // Notifying with FOREGROUND_SERVICE_ID replaces the foreground notification in
                    // place instead of adding a second one.
                    notificationManager.notify(
                        FOREGROUND_SERVICE_ID,
                        service.buildNotification(
                            title = title,
                            contentText = contentText,
                        ),
                    )
                } else {
                    LogHelper.warning(TAG, "NotificationManager unavailable, skipping notification update")
                }
                // reschedule this until session service is finally ended
                handler.postDelayed(this, 1000L)
            }
        }
    }

    /**
     * Initialized when the service is constructed, before onCreate registers it. Holding it in a
     * property lets onDestroy unregister the same instance.
     */
    private val sessionEndedReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?,
            ) {
                // Stop this service once the session has stopped
                if (intent?.action == ActionSessionStopped) {
                    endSession()
                }
            }
        }

    /**
     * Built with this service when the service is constructed. onCreate adds it to the process
     * lifecycle, and onDestroy removes the same instance.
     */
    private val lifecycleObserver =
        SessionKeeperLifecycleObserver(this)

    companion object {
        private const val TAG = "SessionKeeperService"
        // startForeground and every notify call use this id, so each update replaces the one
        // notification.
        private const val FOREGROUND_SERVICE_ID = 1331266932
        // 600,000 ms gives ten minutes of background time.
        private const val BackgroundMaxDurationMs = 600_000L
        // The action that sessionEndedReceiver filters on; since that receiver is not exported,
        // only broadcasts from this app can trigger it.
        private const val ActionSessionStopped = "com.goto.resolve.expert.action.SESSION_STOPPED"
    }
}
