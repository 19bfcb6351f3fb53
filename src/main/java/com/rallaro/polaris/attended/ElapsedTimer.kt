package com.rallaro.polaris.attended

import android.text.format.DateUtils
import java.time.Instant

/**
 * Shows the time since [startEpochSecond] as the session screen's subtitle, once a second, and
 * keeps it in [SessionActivity.elapsedTime] for the screen's result.
 */
class ElapsedTimer(private val startEpochSecond: Long, private val activity: SessionActivity) : Runnable {
    override fun run() {
        val elapsed = DateUtils.formatElapsedTime(maxOf(Instant.now().epochSecond - startEpochSecond, 0L))
        activity.elapsedTime = elapsed
        activity.supportActionBar?.subtitle = elapsed
        activity.handler.postDelayed(this, 1000L)
    }
}
