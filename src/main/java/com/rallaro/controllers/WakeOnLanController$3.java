package com.rallaro.controllers;

import java.util.TimerTask;

import app.common.ServiceLocator;
import core.AppConfig;
import app.extras.AppEventHandler;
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
		final AppEventHandler eventHandler = new AppEventHandler(controller, 2);
		// Runs on every poll interval; each run starts a fresh host list fetch against the
		// configured service URL and overwrites hostListTask.
		controller.hostListTask = new HostListTask((String) appConfig.serviceUrl, eventHandler);
		controller.hostListTask.execute(new Void[0]);
	}
}
