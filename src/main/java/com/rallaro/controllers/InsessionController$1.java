package com.rallaro.controllers;

import com.rallaro.utils.SessionMarker;
import com.rallaro.views.AuthenticatingActivity;

import java.util.Iterator;
import java.util.TimerTask;

import app.log.Logger2;

/**
 * Timer task that fires when the host has not responded in time. It tears
 * down the connection attempt and lets the activities show a dialog.
 */
class InsessionController$1 extends TimerTask {
	public final InSessionController controller;

	public InsessionController$1(final InSessionController controller) {
		super();
		this.controller = controller;
	}

	/**
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public final void run() {
		// Teardown runs in a fixed order: the timer is dropped first, then session resources are
		// stopped, then the host check is cancelled.
		final InSessionController controller = this.controller;
		Logger2.info("InSessionController:hostnotRespondingTimeout occured.");
		// cancel setup timer
		controller.cancelHostTimer();

		// Stop attempt to connect to the session
		controller.stopSessionResources();
		// cancel host availability check task
		if (controller.hostCheckTask != null) {
			// The dialog below is shown only while a host check is still registered; if
			// disconnect() already cleared hostCheckTask, the timeout tears down without telling
			// the activities.
			controller.hostCheckTask.cancel(false);
			controller.hostCheckTask = null;

			final Iterator iterator = controller.activities.iterator();
			while (iterator.hasNext()) {
				// Null entries in the registry are skipped.
				final SessionMarker activity = (SessionMarker) iterator.next();
				if (activity != null) {
					((AuthenticatingActivity) activity).showHostDialog(7);
				}
			}
		}
	}
}
