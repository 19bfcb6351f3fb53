/*
 * Drives one remote-control session from port discovery to teardown through a shared controller
 * obtained with getInstance. Port results arrive through reportAvailablePort, and when the last
 * pending report comes in, createAndLaunchViewer reads sessionInfo, picks the ports and starts a
 * RemoteSessionClient; startViewer then runs the viewer connection on a background task.
 * startHostTimers runs a host check together with a two-minute timeout, and disconnect,
 * stopSessionResources, endSession, reconnect and abortSession each tear down a different
 * combination of these pieces. Errors reach the screen by walking the registered authenticating
 * activities and setting their dialog text or showing a host dialog.
 */
package com.rallaro.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.RCSessionService;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.ConnectionMarker;
import com.rallaro.utils.PortChecker;
import com.rallaro.utils.SessionMarker;
import com.rallaro.views.AuthenticatingActivity;
import com.rallaro.views.G2PBaseActivity;
import com.rallaro.views.TnpsActivity;
import com.quamevio.client.GoToUserInterface;
import com.quamevio.client.RemoteSessionClient;
import com.quamevio.viewer.Authentication.AuthenticationView;
import com.quamevio.viewer.SessionConnection;

import analytics.AnalyticsEvent;

import app.broker.BrokerErrorCode;

import app.common.ActivityHost;
import app.common.ConnectHostTask;
import app.common.LoginController;
import app.common.TaggedDispatcher;

import config.AppConfig;
import core.CommPipe;
import session.ConnectionManager;

import app.log.Logger2;

import app.logging.LogHelper;

import comm.pipe.CommModule;
import comm.pipe.CommModuleInputStream;
import comm.pipe.OutputChannel;

import app.remotecontrol.Dispatcher;

import app.computerlist.BackgroundTask;
import app.computerlist.ListenerRegistry;
import app.computerlist.SessionParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to handle functionality specific to the insession screen.
 *
 */
public final class InSessionController {
	/**
	 * Holds ports reported with isAgent set. createAndLaunchViewer picks commPipePort from this
	 * list.
	 */
	public final ArrayList agentPorts = new ArrayList();
	/**
	 * Holds ports reported with isCommPipe set. createAndLaunchViewer picks the agent port from
	 * this list. A port reported with both flags is added to both lists.
	 */
	public final ArrayList commPipePorts = new ArrayList();
	/**
	 * Counts the port reports still awaited. It is set outside this class and lowered once per
	 * report. Because it is static, it is shared by all controllers and is not tied to the
	 * singleton.
	 */
	public static int pendingPortReports;
	public RemoteSessionClient client;
	public String machineKey;
	public final Dispatcher connectCallback = new Dispatcher(this, 1);
	public SessionConnection viewer;
	/**
	 * Both stay -1 until createAndLaunchViewer copies them from sessionInfo. endSession sends its
	 * analytics event only when sessionId is no longer -1.
	 */
	public int sessionId, clientId;
	public String authToken;
	public byte[] authTokenBytes;
	public PortChecker[] pollTasks;
	public BackgroundTask viewerTask;
	public Timer hostTimeoutTimer;
	public SessionParams sessionInfo;
	/**
	 * Filled from sessionInfo in createAndLaunchViewer: windowSize comes from getRetryCount and
	 * packetSize from getTimeout. Both are passed on unchanged to the client and the viewer.
	 */
	public int commPipePort, displayWidth, displayHeight,windowSize, packetSize;
	/**
	 * Non-null while a host check started by startHostTimers may still be running. The timeout
	 * task and disconnect cancel it and set it back to null.
	 */
	public ConnectHostTask hostCheckTask = null;
	public final ListenerRegistry activities = new ListenerRegistry();
	public final ListenerRegistry userInterfaces = new ListenerRegistry();
	public final ListenerRegistry listeners = new ListenerRegistry();
	public AuthenticationView authCallback = null;
	/**
	 * Declared volatile so that the double-checked locking in getInstance hands other threads a
	 * fully built controller.
	 */
	public static volatile InSessionController instance = null;
	/**
	 * setErrorMessages case 2 reads this value to choose the timeout message text.
	 */
	public BrokerErrorCode lastError = null;
	public int encryptionType = 0;
	public boolean started = false;

	/**
	 * Starts with no machine key, port 0 and ids of -1, the unset values that the launch path
	 * later overwrites.
	 */
	public InSessionController() {
		machineKey = null;
		commPipePort = 0;
		sessionId = -1;
		clientId = -1;
	}

	/**
	 * Static entry point that forwards one port result to the given controller, which need not be
	 * the singleton.
	 */
	public static void reportAvailablePort(final InSessionController controller, final int p, final boolean isAgent, final boolean isCommPipe) {
		controller.setAvailablePort(p, isAgent, isCommPipe);
	}

	/**
	 * Builds the single controller lazily. The outer check skips locking once the instance exists;
	 * the inner check, made under the class lock, stops two threads that both saw null from
	 * creating two instances.
	 */
	public static InSessionController getInstance() {
		if (instance == null) {
			synchronized (InSessionController.class) {
				if (instance == null) {
					instance = new InSessionController();
				}
			}
		}
		return instance;
	}

	/**
	 * With a current activity, control returns to navigation. If bit 2 of the sessionInfo flags is
	 * also set, the feedback screen opens: flags 3 opens TnpsActivity, flags 1 does not. With no
	 * activity, connections are cleared, the user is logged out and login starts.
	 */
	public static void resumeSession() {
		// The Activity may still be invisible, however we want to display error message in UI,so resume activity only if it is top of stack
		if ((TaggedDispatcher.getInstance().activity != null)) {
			// navigate to the connection window
			TaggedDispatcher.getInstance().startNavigation();
			// go to Tnps activity if a feedback was requested
			if ((InSessionController.getInstance().sessionInfo != null && (InSessionController.getInstance().sessionInfo.getFlags() & 2L) == 2L)) {
				final TaggedDispatcher dispatcher = TaggedDispatcher.getInstance();
				final Intent intent = new Intent((G2PBaseActivity) dispatcher.activity, TnpsActivity.class);
				((G2PBaseActivity) dispatcher.activity).startActivity(intent);
			}
		} else {
			// connection is cancelled, so logout user
			ConnectionManager.getInstance().clear();
			LoginController.logout(false, (String) AppConfig.getInstance().sessionId);
			TaggedDispatcher.getInstance().startLogin();
		}
	}

	/**
	 * Runs under the controller's lock, so concurrent reports cannot lose a decrement or an add.
	 * Only the report that brings the count to exactly zero launches the viewer: with 3 pending,
	 * the first two only record their ports and the third launches. A report arriving after that
	 * takes the count below zero and launches nothing.
	 */
	private synchronized void setAvailablePort(int p, boolean isAgent, boolean isCommPipe) {
		--pendingPortReports;
		if (isAgent) {
			agentPorts.add(Integer.valueOf(p));
		}
		if (isCommPipe) {
			commPipePorts.add(Integer.valueOf(p));
		}
		if (pendingPortReports == 0) {
			createAndLaunchViewer();
		}
	}

	/**
	 * Helper functions to cancel Host Timers.
	 */
	public final void cancelHostTimer() {
		// Cancelling and then nulling makes a second call do nothing. Timer.cancel also discards
		// the pending timeout task if it has not run yet.
		if (hostTimeoutTimer != null) {
			hostTimeoutTimer.cancel();
			hostTimeoutTimer = null;
		}
	}

	/**
	 * Creates and starts Viewer
	 */
	public final void startViewer() {
		// Needs the client created by createAndLaunchViewer. Without it there is no session to
		// view, so control falls back to resumeSession.
		if (client != null) {
			// Reuses the ids, sizes, machine key and tokens stored by createAndLaunchViewer.
			// authTokenBytes is converted to a String using the platform default charset.
			viewer = new SessionConnection(commPipePort, sessionId, clientId, displayWidth, displayHeight, windowSize, packetSize, machineKey, authToken, new String(authTokenBytes));
			// A previous viewer task that is still running is cancelled with interruption before
			// the new one starts. A task that was already cancelled is left as is and then
			// replaced.
			if (viewerTask != null) {
				if (!viewerTask.isCancelled()) {
					viewerTask.cancel(true);
					viewerTask = null;
				}
			}
			viewerTask = new BackgroundTask(this, 2);
			viewerTask.execute(new SessionConnection[] { viewer });
		} else
			resumeSession();
	}

	/**
	 * Helper function to create a launch the viewer once all ports are finalized.
	 */
	public final void createAndLaunchViewer() {
		// Any exception from reading parameters, saving preferences or starting the client is only
		// logged, so no error dialog appears for it.
		try {
			machineKey = sessionInfo.getEndpoint();
			sessionId = sessionInfo.getSessionId();
			clientId = sessionInfo.getClientId();
			String token = sessionInfo.getAuthToken();
			String guestToken = sessionInfo.getGuestToken();
			windowSize = sessionInfo.getRetryCount();
			packetSize = sessionInfo.getTimeout();
			encryptionType = sessionInfo.getEncryptionType();
			// Each port comes from CommonUtils.selectFallbackValue, given a list and two fallback
			// values. The results are range-checked further down before the client is built.
			int agentPort = CommonUtils.selectFallbackValue(commPipePorts, 80, 443);
			commPipePort = CommonUtils.selectFallbackValue(agentPorts, 443, 80);
			Logger2.debug("InSessionController:createAndLaunchViewer: Session Parameters: Agent Port=" + agentPort + " CommPipe Port=" + commPipePort + " SessionID="
					+ sessionId + " ClientID=" + clientId + " GuestToken=" + (guestToken == null ? "null" : "***") + " Windowsize=" + windowSize + " Packetsize=" + packetSize + "encryptionType="
					+ encryptionType);

			// remember the session id for feedback
			SharedPreferences.Editor editor = CommonUtils.prefs.edit();
			// Stores the session id as text for later feedback. commit writes it synchronously,
			// before the client starts.
			editor.putString("FEEDBACK_SESSION_ID", Integer.toString(sessionId));
			editor.commit();

			// Both ports must lie in 1..65535. A selected port of 0 or 70000, for example, skips
			// the client; the host timer is cancelled and host dialog 6 is shown on every
			// registered activity.
			if ((agentPort > 0) && (agentPort <= 65535) && (commPipePort > 0) && (commPipePort <= 65535)) {
				client = new RemoteSessionClient(agentPort, commPipePort, sessionId, clientId, windowSize, packetSize, encryptionType, machineKey, token,
						guestToken);
				// Registers this controller as a listener. disconnect and endSession remove it
				// again before dropping the client.
				client.addListener(this);
				// Passes the authentication callback that was set before launch. disconnect clears
				// authCallback, so a launch after disconnect passes null.
				client.authenticator = this.authCallback;
				client.start();
				return;
			}
			// invalid port values
			cancelHostTimer();
			final Iterator iterator = activities.iterator();
			while (iterator.hasNext()) {
				final SessionMarker activity = (SessionMarker) iterator.next();
				if (activity != null) {
					((AuthenticatingActivity) activity).showHostDialog(6);
				}
			}
		} catch (Exception e) {
			Logger2.error("InSessionController:createAndLaunchViewer:Exception=" + e);
		}

	}

	/**
	 * Stops all the ports and end connections.
	 */
	public final void stopSessionResources() {
		// Steps run in this order: stop the background service, terminate the client, close the
		// comm pipe and drop the viewer, then stop playback on the registered user interfaces. The
		// client field itself is kept; disconnect or endSession clear it.
		final Context context = RallaRoApplication.instance.getApplicationContext();
		try {
			// A failure to stop the service is logged and the remaining teardown still runs.
			context.stopService(new Intent(context, RCSessionService.class));
		} catch (Exception e) {
			LogHelper.error("RCSessionService", "Could not stop RCSessionService", e);
		}
		if (client != null)
			client.terminate();
		// comm pipe close
		if (viewer != null) {
			try {
				// If one close throws IOException the remaining closes still run, the connected reset
				// is skipped, but viewer is still dropped below.
				final CommPipe commPipe = viewer.session;
				try {
					((CommModuleInputStream) commPipe.inputStream).close();
				} finally {
					try {
						((OutputChannel) commPipe.outputChannel).close();
					} finally {
						((CommModule) commPipe.commModule).close();
					}
				}
				viewer.connected = false;
			} catch (IOException e) {
				Logger2.errorWithCause("An exception occurred while trying to close the commpipe: ", e);
			}
			viewer = null;
		}
		disconnectUserInterfaces();
	}

	/**
	 * Helper method called to terminate any connections during disconnection / error / timers expiry.
	 *
	 * @param disconnectSession
	 * flag which determines whether client listener should be disconnected
	 */
	public final void disconnect(boolean disconnectSession) {
		// Cancels the host check without interruption, then the timeout timer, then every port
		// checker with interruption, and forgets each of them along with the authentication
		// callback. Only when disconnectSession is true is the client terminated, its messenger
		// closed and this controller unhooked from it.
		if (hostCheckTask != null)
			hostCheckTask.cancel(false);
		// cancel host timer
		cancelHostTimer();
		if (pollTasks != null) {
			for (int i = 0; i < pollTasks.length; i++) {
				pollTasks[i].cancel(true);
			}
			pollTasks = null;
		}
		hostCheckTask = null;
		authCallback = null;
		if (disconnectSession && client != null) {
			client.terminate();
			client.closeMessenger();
			client.listeners.remove(this);
			client.clientListener = null;
			client = null;
		}
	}

	/**
	 * Starts the connection to the same host again after the session has ended: the old resources
	 * are released and the authenticating screen runs the host checks anew.
	 */
	public final void reconnect() {
		// Resources are stopped before disconnect(true) clears the client, so the client is
		// terminated while still referenced. The authenticating screen starts only after
		// everything has been released.
		stopSessionResources();
		disconnect(true);
		TaggedDispatcher.getInstance().startAuthenticating();
	}

	/**
	 * Helper method called to terminate any connections during session end.
	 */
	public final void endSession() {
		// A sessionId of -1 means no id has been copied from sessionInfo, so no stop event is
		// tracked.
		if (sessionId != -1) {
			HashMap map = new HashMap<String, String>();
			map.put("sa_sessionid", Integer.toString(sessionId));
			map.put("sa_machineKey", RallaRoApplication.instance.analyticsTracker.machineKey);
			final AnalyticsEvent analyticsEvent = new AnalyticsEvent("StopSessionUrsaMobileApp", map);
			RallaRoApplication.instance.analyticsTracker.trackEvent(analyticsEvent);
		}
		stopSessionResources();
		// No terminate call is needed here, because stopSessionResources has already terminated
		// the client.
		if (client != null) {
			client.closeMessenger();
			client.listeners.remove(this);
			client.clientListener = null;
			client = null;
		}
	}

	/**
	 * Disconnect all uis.
	 */
	public final void disconnectUserInterfaces() {
		Iterator iterator = userInterfaces.iterator();
		while (iterator.hasNext()) {
			ConnectionMarker ui = (ConnectionMarker) iterator.next();
			if (ui != null) {
				((GoToUserInterface) ui).renderController.stopPlayback();
				((GoToUserInterface) ui).screenSharingStarted = false;
			}
		}
	}

	/**
	 * Gets broker member info
	 */
	public final String getBrokerMemberName() {
		// Calls waitForReady before reading the member name from the client's session store.
		// client must be non-null, or a NullPointerException follows.
		client.waitForReady();
		return client.sessionStore.get("broker", "member");
	}

	/**
	 * Call method to abort the session in case of LAN connections, if SIDs are enabled.
	 */
	public final void abortSession() {
		// Unlike resumeSession, this first disconnects the client and never opens the feedback
		// screen.
		disconnect(true);
		// The Activity may still be invisible, however we want to display error message in UI,so resume activity only if it is top of stack.
		if ((TaggedDispatcher.getInstance().activity != null))
			TaggedDispatcher.getInstance().startNavigation();
		else {
			// connection is cancelled, so logout user
			ConnectionManager.getInstance().clear();
			LoginController.logout(false, (String) AppConfig.getInstance().sessionId);
			TaggedDispatcher.getInstance().startLogin();
		}
	}

	/**
	 * Starts timers for the session.
	 */
	public final void startHostTimers() {
		// Starts the host check and a two-minute timeout together. If the timeout fires, it stops
		// session resources and, when the host check is still pending, shows host dialog 7.
		hostCheckTask = new ConnectHostTask(this);
		hostCheckTask.execute(new Void[0]);
		Logger2.debug("InSessionController:onCreate: hostNotRespondingTimer Started");
		hostTimeoutTimer = new Timer();
		final TimerTask hostNotRespondingTimeoutTimerTask = new InsessionController$1(this);
		// 60000 * 2 = 120000 ms, and the task runs once.
		hostTimeoutTimer.schedule(hostNotRespondingTimeoutTimerTask, 60000 * 2); // 2min
	}
	
	/**
	 * Function to show error message on viewer screen when any exception occurred during viewer loading/ firewall setup
	 */
	public final void setErrorMessages(int messageid) {
		// Only sets the title, message and button text on each registered authenticating activity;
		// it does not show the dialog. Cases 3 and 4 produce the same text, and any other
		// messageid leaves the fields unchanged.
		final Iterator activitySessions = activities.iterator();
		while (activitySessions.hasNext()) {
			final SessionMarker sessionMarker = (SessionMarker) activitySessions.next();
			if (sessionMarker != null) {
				final AuthenticatingActivity authenticatingActivity;				
				authenticatingActivity = (AuthenticatingActivity) sessionMarker;
				switch (messageid) {
					case 1:
						authenticatingActivity.errorTitle = authenticatingActivity.getResources().getString(R.string.network_title);
						authenticatingActivity.errorMessage = authenticatingActivity.getResources().getString(R.string.server_error);
						authenticatingActivity.closeButtonText = authenticatingActivity.getString(R.string.ok_Button);
						break;
					case 2:
						authenticatingActivity.errorTitle = authenticatingActivity.getResources().getString(R.string.connection_timeout_title);
						// Reads lastError from the singleton, not from this controller.
						authenticatingActivity.errorMessage = CommonUtils.getErrorMessage(getInstance().lastError);
						authenticatingActivity.closeButtonText = authenticatingActivity.getString(R.string.close_Button);
						break;
					case 3:
						authenticatingActivity.errorTitle = authenticatingActivity.getResources().getString(R.string.network_title);
						authenticatingActivity.errorMessage = authenticatingActivity.getResources().getString(R.string.network_error);
						authenticatingActivity.closeButtonText = authenticatingActivity.getString(R.string.ok_Button);
						break;
					case 4:
						authenticatingActivity.errorTitle = authenticatingActivity.getResources().getString(R.string.network_title);
						authenticatingActivity.errorMessage = authenticatingActivity.getResources().getString(R.string.network_error);
						authenticatingActivity.closeButtonText = authenticatingActivity.getString(R.string.ok_Button);
						break;
					case 5:
						authenticatingActivity.errorTitle = authenticatingActivity.getResources().getString(R.string.connection_timeout_title);
						authenticatingActivity.errorMessage = authenticatingActivity.getResources().getString(R.string.connection_timeout_error);
						authenticatingActivity.closeButtonText = authenticatingActivity.getString(R.string.close_Button);
						break;
				}
			}
		}
	}
}
