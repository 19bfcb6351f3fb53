package com.rallaro.controllers;

import com.rallaro.utils.WakeOnLanTask;

import java.util.Timer;
import java.util.TimerTask;

import app.common.ServiceLocator;

/**
 * WakeOnLanHandler can be used to receive call backs for the wake on lan request
 *
 */
public final class WakeOnLanHandler {
	public final ServiceLocator wakeOnLanController;

	public WakeOnLanHandler(final ServiceLocator wakeOnLanController) {
		this.wakeOnLanController = wakeOnLanController;
	}

	/**
	 * Handles the result of the wake on LAN request.
	 */
	public final void handleResponse(final WakeOnLanTask task, final int appError) {
		final ServiceLocator controller = this.wakeOnLanController;
		// Only code 1000 starts the timers; any other code is passed straight to
		// onWakeOnLanFinished.
		if (appError == 1000) {
			long wakeTimestamp = task.wakeTimestamp;
			// Seconds to milliseconds, capped at 300 s: 45 gives 45000 ms, 600 gives 300000 ms. A
			// negative value stays negative and Timer.schedule rejects it with
			// IllegalArgumentException.
			long wakeupDelay = (wakeTimestamp > 300) ? 300000 : wakeTimestamp * 1000; // converting seconds to milliseconds, capped at 5 mins
			controller.channelTimer = new Timer();
			final TimerTask channelTimerTask = new WakeOnLanController$2(controller);
			controller.channelTimer.schedule(channelTimerTask, wakeupDelay);
			controller.pollTimer = new Timer();
			final TimerTask workFinishedTimerTask = new WakeOnLanController$3(controller);
			final long pollFrequency = 30000; // milliseconds
			// The host list is polled every 30000 ms starting one interval in, independent of the
			// wake-up timer above.
			controller.pollTimer.schedule(workFinishedTimerTask, pollFrequency, pollFrequency); // first poll after one interval
		} else
			controller.onWakeOnLanFinished(appError);
	}
}
