/*
 * Mirrors the app lifecycle into the service: onStart clears inBackground, and onStop sets it and
 * records when the app went to the background.
 */
package app.session3

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.rallaro.polaris.session.SessionKeeperService
import app.logging.LogHelper

class SessionKeeperLifecycleObserver(private val service: SessionKeeperService) :
    DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        LogHelper.info("SessionKeeperService", "App moved to foreground")
        service.inBackground = false
    }

    override fun onStop(owner: LifecycleOwner) {
        LogHelper.info("SessionKeeperService", "App moved to background")
        service.inBackground = true
        // Only onStop writes this, so it keeps the most recent background time.
        service.backgroundStartMillis = System.currentTimeMillis()
    }

}
