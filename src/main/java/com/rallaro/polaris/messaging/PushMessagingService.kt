package com.rallaro.polaris.messaging

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.rallaro.R
import javax.inject.Inject
import app.logging.FlowGlobals
import app.logging.LogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import notifications.PushNotificationBuilder

/**
 * Posts each incoming push message that has a notification payload to the channel that onCreate
 * registers.
 */
class PushMessagingService : Hilt_PushMessagingService() {
    @Inject
    internal lateinit var pushNotificationBuilder: PushNotificationBuilder

    // Combines the two contexts and passes them on; the result is not kept.
    init {
        CoroutineScope(Dispatchers.IO.plus(SupervisorJob()))
    }

    override fun onMessageReceived(message: RemoteMessage): Unit = with(FlowGlobals.scope) {
        LogHelper.info(TAG, "OnMessageReceived")
        // Messages without a notification payload, such as data-only messages, post nothing.
        message.notification?.let { data ->
            // Get the NotificationManager system service to issue the notification.
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Keeps only the low 32 bits of the millisecond clock, so the id can be negative. Each
            // message gets a new id and does not replace an earlier one. Ids repeat only after
            // 2^32 ms, about 49.7 days.
            val notificationId = System.currentTimeMillis().toInt()

            // The injected builder has to be set before a notification is built.
            pushNotificationBuilder

            // A payload without a title or a body shows that part as empty text.
            val title = data.title ?: ""
            val body = data.body ?: ""

            // Build the notification with appropriate settings.
            val notification = Notification.Builder(this@PushMessagingService, getString(R.string.NOTIFICATION_CHANNEL_PUSH_ID))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setStyle(Notification.BigTextStyle().bigText(body))
                    .build()

            // Issue the notification to the system.
            notificationManager.notify(notificationId, notification)
        }
    }

    /**
     * Records only that a token arrived. The token value is neither logged nor kept here.
     */
    override fun onNewToken(token: String): Unit = with(FlowGlobals.scope) {
        LogHelper.info(TAG, "OnNewToken")
        Log.d("FCM", "Refreshed token received")
    }

    /**
     * On API 26+ the channel must exist before notify() posts to it. Creating a channel whose id
     * already exists updates only its name and description. Importance, lights and vibration keep
     * their first values.
     */
    override fun onCreate() {
        super.onCreate()
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // Define the channel properties.
            val channelId = getString(R.string.NOTIFICATION_CHANNEL_PUSH_ID)
            val channelName = getString(R.string.notification_channel_push_title)
            val channelDescription = getString(R.string.notification_channel_push_desc)
            // High importance lets the notification appear as a heads-up.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, channelName, importance).apply {
                description = channelDescription
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                // Alternating off/on durations in ms, starting with a delay, for 2800 ms in total.
                vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            }

            // Create the channel with the notification manager.
            notificationManager.createNotificationChannel(mChannel)
    }

    companion object {
        private const val TAG = "PushMessagingService"
    }
}
