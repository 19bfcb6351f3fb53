/*
 * Timer task that, when it fires, reports wake-on-LAN completion with result code 1 to the
 * ServiceLocator it holds.
 */
package com.rallaro.controllers;

import java.util.TimerTask;

import app.common.ServiceLocator;

class WakeOnLanController$2 extends TimerTask {
	public final ServiceLocator controller;

	public WakeOnLanController$2(final ServiceLocator controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void run() {
		this.controller.onWakeOnLanFinished(1);
	}
}
