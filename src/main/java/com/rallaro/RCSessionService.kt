package com.rallaro

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat

/**
 * The foreground service that keeps the app alive while a remote session of the older viewer runs:
 * started when the viewer launches, stopped when the session's resources are released.
 */
class RCSessionService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(getString(R.string.rc_session_running))
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        return START_NOT_STICKY
    }

    companion object {
        /** The channel the session notifications use (the string NOTIFICATION_CHANNEL_RC_SESSION_ID). */
        const val CHANNEL_ID = "rc_session"
        const val NOTIFICATION_ID = 3141

        /** Creates the notification channel of the service; Application.onCreate calls it once. */
        @JvmStatic
        fun initialize(context: Context) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.rc_session_channel),
                NotificationManager.IMPORTANCE_LOW,
            )
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }
}
