/*
 * Handles the close-session broadcast that the keeper service's notification action sends, and
 * asks the injected SessionManager to end the session only while it is still active.
 */
package com.rallaro.polaris.session

import android.content.Context
import android.content.Intent
import app.session3.SessionManager
import javax.inject.Inject

class SessionBroadcastReceiver: Hilt_SessionBroadcastReceiver() {
    @Inject
    lateinit var session: SessionManager

    override fun onReceive(context: Context?, intent: Intent?) {
        // This call runs first so that Hilt injects session before the code below reads it.
        super.onReceive(context, intent)
        when(intent?.action) {
            ActionCloseSession -> {
                if(session.isActive) {
                    session.requestEnd()
                }
            }
        }
    }

    companion object {
        const val ActionCloseSession = "com.rallaro.polaris.session.CLOSE_SESSION"
    }
}
