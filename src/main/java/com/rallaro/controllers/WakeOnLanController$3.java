package com.rallaro.controllers;

import java.util.TimerTask;

import app.common.ServiceLocator;
import config.AppConfig;
import tasks.TaskCallback;
import app.computerlist.HostListTask;

class WakeOnLanController$3 extends TimerTask {
	public final ServiceLocator controller;

	public WakeOnLanController$3(final ServiceLocator controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void run() {
		final ServiceLocator controller = this.controller;
		final AppConfig appConfig = AppConfig.getInstance();
		final TaskCallback eventHandler = new TaskCallback(controller, 2);
		// Runs on every poll interval; each run starts a fresh host list fetch with the broker
		// session and overwrites hostListTask.
		controller.hostListTask = new HostListTask((String) appConfig.sessionId, eventHandler);
		controller.hostListTask.execute(new Void[0]);
	}
}
