/*
 * Runs one remote-viewer session as a polled state machine over a shared key/value settings store
 * (`SettingsStore`), which the local `Agent` keeps in step with the other session agents. The
 * constructor builds the store, registering watched keys and defaults, and also creates the agent
 * and an outgoing command messenger. `start()` launches the agent's poll thread and a timer.
 * `update()` blocks until `signalReady()` has been called, then moves `state` through START, INIT,
 * HELLO, AUTH and RUN. Pushed commands from the remote agent are routed back in through
 * `resolve()` to `handlePushedCommand()`. Ending a session goes through `handleBye()` or
 * `terminate()`, which write the exit cause into the store, stop the agent on a separate thread
 * and leave `state` at BYE, so the next `update()` throws `SessionByeException`.
 */
package com.quamevio.client;

import android.content.Context;
import android.content.Intent;
import android.os.Debug;

import androidx.core.content.ContextCompat;
import android.graphics.Point;

import app.animation.AnimationHost;

import app.auth.ui.InputCommand;
import app.auth.ui.AgentMessenger;
import app.auth.ui.AuthState;
import app.auth.ui.KeyValue;
import app.auth.ui.StateResolver;

import app.broker.DialogTextKey;
import app.broker.SessionEndReason;

import comm.pipe.CommModule;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.RCSessionService;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.AuthenticationListener;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.ErrorListener;
import com.rallaro.utils.SessionMarker;
import com.rallaro.views.AuthenticatingActivity;
import com.rallaro.views.G2PBaseActivity;
import com.rallaro.views.RallaRoActivity;
import com.quamevio.agent.Agent;
import com.quamevio.viewer.Authentication.AuthenticationView;
import com.quamevio.viewer.Authentication.CChannelMessenger;
import com.quamevio.viewer.SessionConnection;

import app.common.TaggedDispatcher;
import core.SessionConfig;

import io.sentry.Sentry;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import keyboard.KeyboardMode;

import app.log.Logger2;

import app.logging.LogHelper;

import messages.ExitMessage;

import comm.pipe.CommModuleInputStream;
import comm.pipe.OutputChannel;
import core.CommPipe;

import screen.ScreenToolkit;

import dorverex.ConnectionState;
import dorverex.EventDispatcher;
import dorverex.SessionByeException;

import app.settings2.AuthManager;

import store.PropertyMap;
import store.SettingsStore;

import util.TokenList;

/**
 * Acts as the `StateResolver` that the agent messenger calls with commands pushed by the remote
 * agent, and owns all per-session connection state that `update()` advances.
 */
public final class RemoteSessionClient implements StateResolver {
    /**
     * Cached index of the joined remote "server" agent, or -1 until `findRemoteAgent()` finds one;
     * being static it is shared by every instance, so the constructor resets it for each new
     * session.
     */
    public static int remoteAgentIndex = -1;
    /**
     * Makes the "remote agent is gone" message in `checkAgentStatus()` appear once per session
     * rather than on every poll.
     */
    public static boolean remoteGoneLogged = false;
    /**
     * Created when the remote agent appears in HELLO and cleared once authentication completes;
     * its `authState` drives the AUTH step.
     */
    public AuthManager authContext;
    /**
     * Most recently added listener; `handleBye`, `handlePushedCommand` and the AUTH step
     * dereference it, so `addListener()` must run before the session reaches those paths.
     */
    public InSessionController clientListener;
    /**
     * Created in the constructor, handed to the auth manager in HELLO, then marked closed and set
     * to null either by `closeMessenger()` or on authentication success.
     */
    public CChannelMessenger channelMessenger;
    /**
     * Controllers registered through `addListener()`, without duplicates; several end-of-session
     * paths call `stopSessionResources()` on each of them.
     */
    public final ArrayList listeners;

    /**
     * Queues outgoing commands from the start, but is only pointed at the remote agent's keys when
     * authentication completes.
     */
    public final AgentMessenger agentMessenger;
    public String messengerName;
    /**
     * Read from the broker hostName setting in INIT and used as the `MessageFormat` argument in
     * bye texts and as the auth manager's replacement text.
     */
    public String remoteHost;
    /**
     * `terminating` makes `terminate(int)` act once; `started` is set by `start()` and must be
     * true for termination to do anything.
     */
    public boolean terminating;
    public boolean started;

    /**
     * Index of the local active server agent, found once after authentication by scanning slots 0
     * to 9; stays -1 if none matches.
     */
    public int localAgentIndex;
    public final boolean hasGuestName;
    /**
     * Allocated with ten zeroed slots in the constructor.
     */
    public final int[] pollCounters;
    /**
     * Copied into the static `CommModule.bytesReceivedCount` just before the channel pipe is
     * created.
     */
    public final int viewerDepth;
    /**
     * Copied into the static `CommModule.bytesSentCount` and also passed as the first argument of
     * `CommModule.create()`.
     */
    public final int viewerMode;
    /**
     * When the remote agent reports 256-bit support, a value of 1 selects `AES_GCM_256` and makes
     * the START step publish `eBit=1` in `agentInfo`.
     */
    public final int updateMode;
    /**
     * Color value and view size passed in; all three go into the link section of the channel
     * configuration string in HELLO.
     */
    public int viewerColor;
    public int screenWidth;
    public int screenHeight;
    /**
     * Last value of `configFlags` from an `updatePrefs` command; bit `0x1000000` decides the
     * listener's `started` flag.
     */
    public int configFlags;
    /**
     * Embedded in the viewerType string by `buildViewerType()`, so it is set before that call in
     * the constructor.
     */
    public int configFlagBits;
    public String sessionKey;
    public final String guestName;
    /**
     * Idle flags remember the last reported idle state so `checkAgentStatus()` logs only
     * transitions.
     */
    public boolean remoteAgentIdle;
    public boolean localAgentIdle;
    /**
     * Set in START from the remote agent's `agentInfo` containing `Supports256Bit=1`; together
     * with `updateMode` 1 it selects GCM instead of CTR.
     */
    public Boolean supports256Bit;
    public final SettingsStore sessionStore;
    /**
     * Created by `start()`; the AUTH step sets its interval, so `start()` must have run before
     * authentication completes.
     */
    public GoToClientTimer timer;
    /**
     * Current step of `update()`; `setExitCause()` forces it to BYE, and `handleBye()` uses BYE to
     * drop duplicate byes.
     */
    public ConnectionState state;

    /**
     * Its `label` is read as the authentication token once the auth manager reports completion.
     */
    public final AnimationHost animationHost;
    /**
     * Captured when the session becomes master in INIT; RUN compares the live screen size against
     * it to decide when to resend `viewerInfo`.
     */
    public Point lastScreenSize;
    public final Agent agent;
    /**
     * Monitor that `waitForReady()` blocks on and `signalReady()` notifies, guarding the
     * `sessionReady` flag.
     */
    public final Object readyLock;

    public boolean configured;
    /**
     * Must be assigned before the remote agent appears in HELLO, because that step sets its title
     * and message and shows its progress page without a null check.
     */
    public AuthenticationView authenticator;
    public boolean sessionReady;

    /**
     * Closes the authentication view and channel first, then terminates with cause 0.
     */
    public synchronized void terminate() {
        closeMessenger();
        terminate(0);
    }

    /**
     * The guards make termination run at most once and only for a started client; it records the
     * exit cause in the store before stopping the agent asynchronously.
     */
    public synchronized void terminate(int cause) {
        if (!terminating && started) {
            terminating = true;
            setExitCause(cause);
            terminateDown();
        }
    }

    /**
     * Field initializers such as `viewerColor` 80 and `sessionKey` "" are overwritten by the
     * arguments a few lines later; the messenger starts aimed at "master" with a 1000 value in
     * `timeout`, and is reconfigured after authentication.
     */
    public RemoteSessionClient(int peerId, int color, int viewWidth, int viewHeight, int viewerDepth, int viewerMode, int updateMode, String sessionKey, String messengerName, String guestName) {
        super();
        AnimationHost host = new AnimationHost();
        host.payload = null;
        host.label = "";
        this.animationHost = host;
        AgentMessenger messenger = new AgentMessenger();
        messenger.lock = new Object();
        messenger.timeout = 1000;
        messenger.prefixCheck = false;
        messenger.agent = null;
        messenger.store = null;
        messenger.remoteKey = "master";
        messenger.owner = null;
        messenger.isMaster = false;
        messenger.queue = new Vector();
        this.agentMessenger = messenger;
        configured = false;
        this.state = ConnectionState.START;
        this.localAgentIndex = -1;
        this.sessionReady = false;
        this.readyLock = new Object();
        this.configFlags = 0;
        this.sessionKey = "";
        this.viewerColor = 80;
        this.screenWidth = -1;
        this.screenHeight = -1;
        this.supports256Bit = Boolean.FALSE;
        this.messengerName = "Messenger";
        this.channelMessenger = new CChannelMessenger();
        this.authenticator = null;
        this.terminating = false;
        this.started = false;
        this.timer = null;
        this.viewerColor = color;
        this.sessionKey = sessionKey;
        this.screenWidth = viewWidth;
        this.screenHeight = viewHeight;
        this.messengerName = messengerName;
        this.viewerDepth = viewerDepth;
        this.viewerMode = viewerMode;
        this.updateMode = updateMode;
        this.listeners = new ArrayList();

        // Registers the key suffixes and the `commsrv.` prefix with the config before the store is
        // built from it; when a messenger name is given, it is also added as a token.
        SessionConfig config = new SessionConfig();
        if (messengerName != null) {
            TokenList tokens = new TokenList(9);
            config.tokens = tokens;
            tokens.add(messengerName);
        }
        config.keys = new Vector();
        config.prefixes = new Vector();
        config.addKey(".mainSwitch");
        config.addKey(".closeOrigin");
        config.addKey(".resolution");
        config.addKey(".state");
        config.addKey(".exitCause");
        config.addKey(".exitReason");
        synchronized ((Vector) config.prefixes) {
            ((Vector) config.prefixes).addElement("commsrv.");
        }

        SettingsStore store = new SettingsStore(config);
        this.sessionStore = store;
        // The agent receives the store, this client, the session key, peer id and view size; its
        // 100 ms poll delay is raised to 500 ms after authentication.
        Agent agent = new Agent(store, this, sessionKey, peerId, viewWidth, viewHeight);
        this.agent = agent;
        agent.pollDelay = 100;
        this.guestName = guestName;
        // A guest name counts only when non-null and non-empty; it switches bye texts to guest
        // variants and becomes the auth replacement source.
        this.hasGuestName = guestName != null && !guestName.isEmpty();

        // Placeholder values so later reads of the broker names and main switches return text
        // before the real values arrive; RUN compares the master main switch against "run".
        store.putDefault("broker", "hostName", "Default-hostName");
        store.putDefault("broker", "viewerName", "Default-viewerName");
        store.putDefault("broker", "expertcity", "Default-RallaRo");
        store.putDefault("commsrv", "mainSwitch", "run");
        store.putDefault("master", "mainSwitch", "start");

        // Must be set before `buildViewerType()` runs on the next line, because that string embeds
        // `configFlagBits`.
        this.configFlagBits = 0x200;
        store.putDefault("master", "viewerType", buildViewerType());

        this.localAgentIdle = false;
        this.remoteAgentIdle = false;
        // Resets the shared static cache and log flag so a new session does not reuse the previous
        // session's remote agent index.
        remoteAgentIndex = -1;
        remoteGoneLogged = false;
        this.pollCounters = new int[10];
        for (int i = 0; i < this.pollCounters.length; i++) {
            this.pollCounters[i] = 0;
        }
    }

    /**
     * Maps the session's cipher names to JCA transformation strings, for example "AES_CTR" to
     * "AES/CTR/NoPadding"; any other name yields null, and a null argument throws because `equals`
     * is called on it.
     */
    public static String toCipherTransformation(String privacyCipher) {
        if (privacyCipher.equals("AES_CFB8")) {
            return "AES/CFB8/NoPadding";
        }
        if (privacyCipher.equals("AES_CTR")) {
            return "AES/CTR/NoPadding";
        }
        if (privacyCipher.equals("AES_GCM_256")) {
            return "AES/GCM/NoPadding";
        }
        return null;
    }

    /**
     * Estimates usable heap headroom. Example: max 256 MiB, total 64 MiB, native heap 20 MiB and a
     * 0.5 MiB allowance leave 171.5 MiB. Adding 10 MiB of free runtime memory gives 181.5 MiB, and
     * the 4 MiB reserve leaves 177.5 MiB. Both steps are clamped at zero.
     */
    public static long estimateFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long nativeoverhead = 512 * 1024;
        long nativeHeapSize = Debug.getNativeHeapAllocatedSize();
        // Despite its name, this is the heap not yet claimed, after subtracting Java total, native
        // allocations and the fixed allowance, and never below zero.
        long usedMemory = Math.max(0L, maxMemory - (totalMemory + nativeHeapSize + nativeoverhead));
        long freeMemory = usedMemory + runtime.freeMemory();
        long criticalLevel = 4 * 1024 * 1024;
        return Math.max(0L, freeMemory - criticalLevel);
    }

    private synchronized void notifyError(boolean terminateOnError, String errorText) {
        if (terminateOnError) {
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                InSessionController u      = (InSessionController) iter.next();
                u.getClass();
            }
        } else {
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                InSessionController u      = (InSessionController) iter.next();
                u.getClass();
            }
        }
    }

    /**
     * Every pushed command is handed to `handlePushedCommand()`, and the auth state returned is
     * always `authActive`, whatever the command was.
     */
    @Override
    public final AuthState resolve(String msg, String replyData) {
        Logger2.debug("receiveMessage(" + msg + ", " + replyData + ")");
        handlePushedCommand(msg, replyData);
        return AuthState.authActive;
    }

    /**
     * A duplicate is only warned about, but `clientListener` is still replaced by the given
     * controller, so the last caller always becomes the one the session talks to.
     */
    public final void addListener(InSessionController session) {
        if (listeners.contains(session)) {
            Logger2.warn("Client Listener already registered");
        } else {
            listeners.add(session);
        }

        Logger2.info("@@@@@@@@ adding listener.  class is:" + InSessionController.class + " and toString is:" + session);
        clientListener = session;
    }

    /**
     * The outer loop re-checks the flag after each wake-up; an interrupt is only logged, so this
     * returns only once `signalReady()` has set `sessionReady`.
     */
    public final void waitForReady() {
        while (!sessionReady) {
            synchronized (readyLock) {
                if (!sessionReady) {
                    try {
                        readyLock.wait();
                    } catch (InterruptedException e) {
                        Logger2.error("Synchronization problems waiting for active agent.");
                    }
                }
            }
        }
    }

    /**
     * Maps a bye reason to an exit code and localized text, stops every listener's resources,
     * terminates, then either reports the error or aborts the session. Example: "remoteClose"
     * gives code 5 with `remoteHost` formatted into the text.
     */
    public final void handleBye(String msg, boolean error) {
        Logger2.info("bye: ".concat(msg));

        // BYE is set through `terminate()` → `setExitCause()`, so any later bye, whether from the
        // same poll or another thread, returns here before listeners are stopped twice.
        if (state == ConnectionState.BYE) {
            Logger2.error("Duplicate \"bye\"s (" + msg + ", " + error + ")");
            return;
        }

        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            InSessionController u = (InSessionController) iter.next();
            u.stopSessionResources();
        }

        ExitMessage exitMessage;
        String description;

        if (msg.equals("localComm")) {
            description = CommonUtils.getDisconnectMessage(SessionEndReason.localComm_Message);
            exitMessage = new ExitMessage(3, description);
        } else if (msg.equals("anotherUser")) {
            description = CommonUtils.getDisconnectMessage(SessionEndReason.AnotherUser_Message);
            exitMessage = new ExitMessage(10, description);
        } else if (msg.equals("userQuit")) {
            description = CommonUtils.getDisconnectMessage(SessionEndReason.UserQuit_Message);
            description = MessageFormat.format(description, remoteHost);
            exitMessage = new ExitMessage(1, description);
        } else if (msg.equals("none")) {
            description = CommonUtils.getDisconnectMessage(SessionEndReason.None_Message);
            description = MessageFormat.format(description, remoteHost);
            exitMessage = new ExitMessage(5, description);
        } else if (msg.startsWith("GST:")) {
            description = CommonUtils.getDisconnectMessage(SessionEndReason.GST_Message);
            exitMessage = new ExitMessage(6, description);
        } else if (msg.equals("authentication")) {
            description = CommonUtils.getDisconnectMessage(SessionEndReason.Authentication_Message);
            exitMessage = new ExitMessage(11, description);
        } else if (msg.equals("upgradeQuit")) {
            description = CommonUtils.getDisconnectMessage(SessionEndReason.UpgradeQuit_Message);
            description = MessageFormat.format(description, remoteHost);
            exitMessage = new ExitMessage(12, description);
        } else if (msg.equals("inactivityTimeout")) {
            if (hasGuestName) {
                description = CommonUtils.getDisconnectMessage(SessionEndReason.GuestInactivityTimeout_Message);
                // The guest inactivity text receives `remoteHost` for two placeholders.
                description = MessageFormat.format(description, remoteHost, remoteHost);
            } else {
                description = CommonUtils.getDisconnectMessage(SessionEndReason.InactivityTimeout_Message);
                description = MessageFormat.format(description, remoteHost);
            }
                exitMessage = new ExitMessage(13, description);
        }else if (msg.equals("remoteClose")) {
            description = CommonUtils.getDisconnectMessage(SessionEndReason.RemoteClose_Message);
            description = MessageFormat.format(description, remoteHost);
            exitMessage = new ExitMessage(5, description);
        } else {
            description = CommonUtils.getDisconnectMessage(SessionEndReason.QuitLocalError_Message);
            if (hasGuestName) {
                description = CommonUtils.getDisconnectMessage(SessionEndReason.GuestQuitLocalError_Message);
                description = MessageFormat.format(description, remoteHost);
            }
            exitMessage = new ExitMessage(4, description);
        }

        int errorCode = exitMessage.code;
        String errorMessage = exitMessage.text;
        // Writes the exit cause and starts the agent shutdown; it has no effect if the client was
        // never started or is already terminating.
        terminate(errorCode);

        // With `error` set, each error listener of the current client listener gets the code and
        // text; otherwise the session is aborted quietly. Both paths require `clientListener` to
        // be non-null.
        if (error) {
            InSessionController listener = clientListener;
            listener.stopSessionResources();
            Iterator errorIter = listener.listeners.iterator();
            while (errorIter.hasNext()) {
                ErrorListener errorListener = (ErrorListener) errorIter.next();
                if (errorListener != null) {
                    errorListener.onError(errorCode, errorMessage);
                }
            }
        } else {
            clientListener.abortSession();
        }
    }

    /**
     * Returns false when no remote agent has joined or its commsrv status is "dead" or "exit";
     * otherwise it updates the idle bookkeeping and returns true.
     */
    public final boolean checkAgentStatus() {

        long remID = findRemoteAgent();
        if (remID >= 0) {
            String agentKey = "agent" + remID;
            String agentStatus = sessionStore.get("commsrv", agentKey);
            if (agentStatus.compareTo("dead") == 0 || agentStatus.compareTo("exit") == 0) {
                if (!remoteGoneLogged) {
                    remoteGoneLogged = true;
                    Logger2.info("GoToClient.checkAgentStatus(): remote agent is gone");
                }
                return false;
            }

            // Classify how long the local agent has been without activity
            long idleFor = Agent.nowSeconds() - agent.lastResponseTime;
            // Example: 25 s without a response gives 2, and 45 s gives 3 (idle). Under 20 s gives
            // 0 if the previous shared `agentCount` was 0 or 1, otherwise 1.
            int newAgentStatus;
            if (idleFor < 20) {
                newAgentStatus = ((Agent.agentCount == 0 || Agent.agentCount == 1) ? 0 : 1);
            } else if (idleFor < 40) {
                newAgentStatus = 2;
            } else {
                newAgentStatus = 3;
            }

            // Writes the shared static `Agent.agentCount`, which the next call reads to choose
            // between 0 and 1.
            Agent.agentCount = newAgentStatus;

            if (newAgentStatus == 3) {
                if (!localAgentIdle) {
                    Logger2.info("GoToClient.checkAgentStatus(): local agent went idle");
                    localAgentIdle = true;
                }
            } else if (localAgentIdle) {
                Logger2.info("GoToClient.checkAgentStatus(): local agent no longer idle");
                localAgentIdle = false;
            }

            // Remote idleness is tracked only while the local agent is active, so a locally idle
            // session leaves `remoteAgentIdle` unchanged.
            if (!localAgentIdle) {
                if (agentStatus.equals("idle")) {
                    if (!remoteAgentIdle) {
                        Logger2.info("GoToClient.checkAgentStatus(): remote agent went idle");
                        remoteAgentIdle = true;
                        return true;
                    }
                } else if (remoteAgentIdle) {
                    Logger2.info("GoToClient.checkAgentStatus(): remote agent no longer idle");
                    remoteAgentIdle = false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Double-checked under `readyLock` so waiters in `waitForReady()` are woken exactly once, when
     * the flag first flips to true.
     */
    public final void signalReady() {
        if (!sessionReady) {
            synchronized (readyLock) {
                if (!sessionReady) {
                    sessionReady = true;
                    readyLock.notifyAll();
                }
            }
        }
    }

    /**
     * Dismisses the authentication view and marks the channel closed under its state lock; both
     * references are then dropped, so repeated calls skip each step.
     */
    public final void closeMessenger() {

        if (authenticator != null) {
            authenticator.dismiss();
            authenticator = null;
        }

        if (channelMessenger != null) {
            Logger2.debug("Channel Messenger Closed.");
            synchronized (channelMessenger.stateLock) {
                try {
                    channelMessenger.closed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            channelMessenger = null;
        }

    }

    /**
     * Scans commsrv `type1`, `type2` and so on until a value of at most one character, and picks
     * the first "server" whose `agentN` entry is "join". Example: `type1`=client, `type2`=server,
     * `agent2`=join gives 2, which is cached for later calls.
     */
    public final long findRemoteAgent() {
        if (remoteAgentIndex >= 0) {
            return remoteAgentIndex;
        }

        for (long i = 1; ; ++i) {
            String ikey = Long.toString(i);
            String idx = "type" + ikey;
            String agentType = sessionStore.get("commsrv", idx);

            if (agentType.length() <= 1) {
                break;
            }

            if (agentType.compareTo("server") == 0) {
                String jidx = "agent" + ikey;
                String agentState = sessionStore.get("commsrv", jidx);
                if (agentState.compareTo("join") == 0) {
                    remoteAgentIndex = (int) i;
                    Logger2.info("Remote agent is agent" + i);
                    return remoteAgentIndex;
                }
            }
        }

        Logger2.debug("findRemoteAgent unsuccessful");
        return -1;
    }

    /**
     * When no remote agent is found, the name is "agent-1", so lookups under it find no remote
     * values.
     */
    public final String getRemoteAgentName() {
        String remoteAgentName = "agent" + findRemoteAgent();
        return remoteAgentName;
    }

    /**
     * `viewerMaxKiloPixels` is a third of the estimated free bytes in KiB; for example 12 MiB
     * (12582912 bytes) gives 4194304, then 4096.
     */
    public final String buildViewerType() {
        long memory = estimateFreeMemory();
        long maxKPixels = memory / 3 / 1024L;
        return "Android&motion=true&tileCache=true&glyphCache=false&force8BitColor=false&configFlags=" + configFlagBits + "&viewerMaxKiloPixels=" + maxKPixels;
    }

    /**
     * Handles four command names. `updatePrefs` parses query parameters, where a malformed number
     * throws `NumberFormatException`. `restartingSS` shows a progress message and tears down the
     * viewer pipe. `restartedSS` restarts the viewer and hides the progress message.
     * `timeoutWarning` posts an idle warning. Any other command is only logged.
     */
    public final void handlePushedCommand(String msg, String data) {

        Logger2.debug("GoToClient.handlePushedCommand(" + msg + ")");

        if (KeyboardMode.matches(msg, "updatePrefs")) {
            String param = AuthManager.getQueryParam("viewerColor", data);
            if (param != null) {
                int viewerColor = Integer.parseInt(param);
                clientListener.getClass();
            }

            param = AuthManager.getQueryParam("prefFlags", data);
            if (param != null) {
                int flags = Integer.parseInt(param);
            }

            param = AuthManager.getQueryParam("configFlags", data);
            if (param != null) {
                configFlags = Integer.parseInt(param);
            }

            param = AuthManager.getQueryParam("serverURL", data);
            if (param == null) {
                Logger2.error("serverURL is missing from updatePrefs message");
            }

            clientListener.getClass();

            clientListener.getClass();

            clientListener.getClass();

            // The listener's `started` flag mirrors bit `0x1000000` of the last `configFlags`,
            // which stays at its previous value if this message carried none.
            clientListener.started = (configFlags & 0x1000000) != 0;

            clientListener.getClass();

            clientListener.getClass();
            clientListener.getClass();
            clientListener.getClass();
        } else if (msg.compareTo("restartingSS") == 0) {
            InSessionController listener = clientListener;
            DialogTextKey textKey = DialogTextKey.SwitchingUsers;
            Iterator iter = listener.userInterfaces.iterator();
            while (iter.hasNext()) {
                SessionMarker ui = (SessionMarker) iter.next();
                if (ui != null) {
                    final GoToUserInterface umi = (GoToUserInterface) ui;
                    final String text = CommonUtils.getAuthDialogMessage(textKey);
                    // The progress dialog is posted through each interface's handler rather than
                    // shown directly from this polling thread.
                    umi.handler.post(new ShowProgressTask(umi, text));
                }
            }

            SessionConnection connection = listener.viewer;
            if (connection != null) {
                try {
                    CommPipe commModule = connection.session;
                    // Closed in order input, output, module; an `IOException` from any of them
                    // skips the rest and leaves `connected` true, but the viewer reference is
                    // still cleared below.
                    commModule.inputStream.close();
                    commModule.outputChannel.close();
                    commModule.commModule.close();
                    connection.connected = false;
                } catch (IOException e) {
                    Logger2.errorWithCause("An exception occurred while trying to close the commpipe: ", e);
                }
                listener.viewer = null;
            }
            listener.disconnectUserInterfaces();
        } else if (msg.compareTo("restartedSS") == 0) {
            // Stays 1 if the data is not an integer; the same value is then used for both display
            // width and height.
            int msgData = 1;

            try {
                msgData = Integer.parseInt(data);
            } catch (Exception e) {
            }

            InSessionController listener = clientListener;
            listener.displayWidth = msgData;
            listener.displayHeight = msgData;
            listener.startViewer();
            Iterator iter = listener.userInterfaces.iterator();
            while (iter.hasNext()) {
                SessionMarker ui = (SessionMarker) iter.next();
                if (ui != null) {
                    final GoToUserInterface umi = (GoToUserInterface) ui;
                    umi.handler.post(new DismissProgressTask(umi));
                }
            }
        } else if (msg.compareTo("timeoutWarning") == 0) {
            // Warnings are ignored once the session is ending; the data must be an integer number
            // of seconds or `parseInt` throws.
            if (state != ConnectionState.BYE) {
                int seconds = Integer.parseInt(data);
                Iterator iter = clientListener.userInterfaces.iterator();
                while (iter.hasNext()) {
                    SessionMarker ui = (SessionMarker) iter.next();
                    if (ui != null) {
                        final GoToUserInterface umi = (GoToUserInterface) ui;
                        final int sec = seconds;
                        umi.handler.post(new IdleWarningTask(umi, sec));
                    }
                }
            }
        }
    }

    /**
     * Null data is sent as an empty string; the command is queued at index 0 under the messenger
     * lock, so the newest entry is always at the front.
     */
    public final void sendMessage2(String inMsg, String inData) {
        String msg = inMsg;
        String data = inData != null ? inData : "";
        AgentMessenger messenger = agentMessenger;
        Logger2.debug("ECAgentMessenger::sendMessage([" + msg + "] [" + data + "])");
        synchronized (messenger.lock) {
            Logger2.debug("queueing command:[" + msg + "][" + data + "]");
            messenger.queue.insertElementAt(new KeyValue(msg, data), 0);
        }
    }

    /**
     * `availMem` is in MiB, bytes divided by 1024 twice; for example 177.5 MiB of headroom gives
     * `width=…&height=…&availMem=177`, sent as a `viewerInfo` command.
     */
    public final void sendScreenSize() {
        ScreenToolkit toolkit = ScreenToolkit.getDefaultToolkit();
        Point size = toolkit.getScreenSize();
        long availableBytes = estimateFreeMemory();
        long availableKB = availableBytes / 1024L;
        long availMem = availableKB / 1024L;

        String data = "width=" + size.x + "&height=" + size.y + "&availMem=" + availMem;
        Logger2.info("sendScreenSize: " + data);
        sendMessage2("viewerInfo", data);
    }

    /**
     * Only in error mode, and only for the exact text "The session is not valid.", the session is
     * terminated with cause 1 and every activity gets error 4 with the expired-session string; in
     * every case `notifyError` runs afterward.
     */
    public final void handleError(String errorMsg, boolean errorMode) {
        if (errorMode) {
            if (errorMsg.equals("The session is not valid.")) {
                terminate(1);
                if (clientListener != null) {
                    clientListener.stopSessionResources();
                    Iterator iter = clientListener.activities.iterator();
                    while (iter.hasNext()) {
                        AuthenticationListener activity = (AuthenticationListener) iter.next();
                        if (activity != null) {
                            final AuthenticatingActivity a = (AuthenticatingActivity) activity;
                            a.onError(4, a.getString(R.string.session_Expired));
                        }
                    }
                }
            }
        }
        notifyError(errorMode, errorMsg);
    }

    /**
     * Stops the agent with code 10 on a new thread so the caller does not block on it. If the
     * thread cannot be created (`OutOfMemoryError`), the agent is stopped on the current thread
     * instead, and any failure there is logged and sent to the error reporter.
     */
    public final void terminateDown() {
        Thread t = new Thread() {
            @Override
            public void run() {
                agent.terminate(10);
            }
        };
        try {
            t.start();
        } catch (final OutOfMemoryError e) {
            Logger2.errorWithCause("terminateDown: pthread_create failed, terminating inline", e);
            Sentry.captureException(e);

            try {
                Logger2.warn("terminateDown: falling back to synchronous termination on thread: " + Thread.currentThread().getName());
                agent.terminate(10);
            } catch (final Throwable te) {
                Logger2.errorWithCause("terminateDown: inline terminate failed", te);
                Sentry.captureException(te);
            }
        }
    }

    /**
     * Marks the session BYE first, publishes the cause to the store, and then builds the master
     * resolution string. Because `exitCause` starts as "localClose", the close-origin and
     * main-switch writes always happen.
     */
    public final void setExitCause(int cause) {
        state = ConnectionState.BYE;
        Agent agent = this.agent;
        String exitCause = "localClose";
        SettingsStore sessionStore = this.sessionStore;

        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // The dispatcher counter receives the cause plus one, so cause 0 is stored as 1.
        dispatcher.counters[14] = cause + 1;

        String causeText = Integer.toString(cause);

        try {
            sessionStore.set("exitCause", causeText);
            sessionStore.set("state", "exit");

            if (exitCause.equals("localClose")) {
                sessionStore.setMaster("closeOrigin", agent.agentId);
                sessionStore.setMaster("mainSwitch", "close");
            }

            // Example: a resolution of "none" with counters 3 and 4 at 7 and 2 becomes
            // `localClose&evttype=193&d0=7&d1=2`; any other existing resolution keeps its text
            // before the suffix.
            exitCause = sessionStore.get("master", "resolution");
            if (exitCause.equals("none")) {
                exitCause = "localClose";
            }
            exitCause += "&evttype=193";
            dispatcher = EventDispatcher.getInstance();
            long d0 = dispatcher.getCounter(3);
            exitCause += "&d0=" + d0;
            dispatcher = EventDispatcher.getInstance();
            long d1 = dispatcher.getCounter(4);
            exitCause += "&d1=" + d1;
            sessionStore.setMaster("resolution", exitCause);
            Logger2.debug("sending resolution:[" + exitCause + "]");
        } catch (NullPointerException e) {
            Logger2.error("Unable to set exit cause");
        }

        agent.requestFlush();
    }

    /**
     * Each call first blocks until the session is ready, then runs the state blocks in order; a
     * transition in one block lets the next block run in the same call. The method ends by
     * throwing once `state` is BYE.
     */
    public final void update()
            throws SessionByeException {
        waitForReady();
        if (state == ConnectionState.START) {
            int local1 = updateMode;

            Logger2.info("updateStart");

            SettingsStore ss = sessionStore;
            String key = ss.get(ss.prefix, "state");

            Agent a = agent;
            Logger2.debug("GoToClient.updateStart()ing...:[" + key + ", " + a.agentId);
            // START needs the agent to have an id and the store's own state to hold more than one
            // character; otherwise the client stays in START and is checked again on the next
            // call.
            if ((a.agentId.length() > 0)
                    && (ss.get(ss.prefix, "state").length() > 1)) {
                state = ConnectionState.INIT;

                EventDispatcher local3 = EventDispatcher.getInstance();
                local3.recordEvent(17);

                local3 = EventDispatcher.getInstance();
                local3.startTime = System.currentTimeMillis();

                ss.set("state", "active");
                key = String.valueOf(local1);
                String agentInfo = ss.get(getRemoteAgentName(), "agentInfo");
                // Reads the remote agent's `agentInfo`; the 256-bit flag chosen here decides the
                // cipher in HELLO and again when the session is handed over after authentication.
                supports256Bit = agentInfo.contains("Supports256Bit=1");

                if ((supports256Bit.booleanValue()) && (local1 == 1)) {
                    ss.set("agentInfo", "eBit=" + key);
                }

                a.requestFlush();
            }
        }
        if (state == ConnectionState.INIT) {
            Agent agent = this.agent;

            Logger2.info("updateInit");

            SettingsStore sessionStore = this.sessionStore;
            String stateKey = (new StringBuilder()).append(sessionStore.prefix).append(".state").toString();
            PropertyMap settings = sessionStore.ownVars;
            // INIT waits until the store's own copy of `<prefix>.state` equals the merged copy,
            // and only then moves to HELLO.
            if ((settings.getValue(stateKey) != null)
                    && (settings.getValue(stateKey).equals(sessionStore.allVars.getValue(stateKey)))) {
                state = ConnectionState.HELLO;
                agent.useSequence = true;
                String map2 = sessionStore.get("commsrv", "master");
                // This client must be the session master named in commsrv; if not, the session
                // ends with a "localError" bye, which has code 4.
                if ((map2.length() > 0)
                        && KeyboardMode.matches(agent.agentId, map2)) {
                    PropertyMap sessionSettings = sessionStore.allVars;
                    Boolean local2 = new Boolean(true);
                    // On the first switch to master tracking, every merged `master.*` entry is
                    // copied into a fresh master map; later calls skip this because `trackMaster`
                    // is already true.
                    if (local2.booleanValue() != sessionStore.trackMaster) {
                        sessionStore.trackMaster = local2.booleanValue();
                        Logger2.info("Becoming master");
                        sessionStore.masterVars = new PropertyMap();
                        Enumeration e = sessionSettings.keys();

                        while (e.hasMoreElements()) {
                            String key = (String) e.nextElement();
                            if (key.startsWith("master.")) {
                                sessionStore.masterVars.put(key,
                                        sessionSettings.getValue(key));
                            }

                        }

                    }

                    // Republishes viewerType with current memory figures and queues a `viewerInfo`
                    // command; that command stays queued until the agent messenger is configured
                    // after authentication.
                    sessionStore.setMaster("viewerType", buildViewerType());

                    sendScreenSize();

                    ScreenToolkit toolkit = ScreenToolkit.getDefaultToolkit();
                    lastScreenSize = toolkit.getScreenSize();

                    String viewerName = sessionStore.get("broker", "viewerName");
                    remoteHost = sessionStore.get("broker", "hostName");
                    String commercialName = sessionStore.get("broker", "expertcity");
                    String helpURL = sessionStore.get(sessionStore.prefix,
                            "helpUrl");

                    Logger2.debug(
                            "got some names: [" + viewerName + ", " + remoteHost + ", "
                                    + commercialName + ", " + helpURL + "]");
                } else {
                    Logger2.error("Oops, we're not the session master!");
                    handleBye("localError", true);
                }
            } else {
                Logger2.debug(
                        "STATE_INIT: waiting for "
                                + sessionStore.describe());
            }
        }

        if (state == ConnectionState.HELLO) {
            Logger2.debug("updateHello");

            if (agent.getCloseCause() != null) {
                handleBye("remoteClose", true);
            }
            // HELLO waits for a joined remote agent and then starts authentication. Example: with
            // 256-bit support and `updateMode` 1 the cipher is "AES/GCM/NoPadding", otherwise
            // "AES/CTR/NoPadding".
            long remoteAgentID = findRemoteAgent();

            if (remoteAgentID >= 0) {
                Logger2.info("Remote agent appeared, now authenticating");
                state = ConnectionState.AUTH;

                Logger2.info("beginAuthentication()");

                String algo = "AES_CTR";
                if (supports256Bit.booleanValue() && updateMode == 1) {
                    algo = "AES_GCM_256";
                }
                algo = toCipherTransformation(algo);

                AnimationHost animationHost = this.animationHost;
                this.authContext = new AuthManager();
                authContext.session = animationHost;
                authContext.client = this;

                authContext.authenticator = null;
                authContext.viewer = null;
                authContext.channelMessenger = null;
                // Starts as `authActive`; the AUTH step only acts once this becomes `authAbort` or
                // `authComplete` through the channel messenger, whose listener is set to this
                // manager below.
                authContext.authState = AuthState.authActive;
                authContext.authType = "";
                authContext.replacementSource = "";
                authContext.replacementText = "hansMoleman";

                AuthState state = AuthState.progressPage;
                InputCommand args = new InputCommand("NA", state);
                args.authView = authenticator;
                args.manager = authContext;

                String hostName = sessionStore.get("broker", "hostName");

                authenticator.title = "Connecting";
                authenticator.message = "Connecting to " + hostName + "...";

                authenticator.showPage(state, -1, 0, args);
                authContext.viewer = authenticator;

                authContext.channelMessenger = channelMessenger;
                if (channelMessenger != null) {
                    channelMessenger.listener = authContext;
                }
                authContext.replacementText = remoteHost;

                String sessionKey = this.sessionKey;
                int viewerColor = this.viewerColor;

                int screenWidth = this.screenWidth;
                int screenHeight = this.screenHeight;

                String messenger = messengerName;
                int viewerDepth = this.viewerDepth;

                int viewerMode = this.viewerMode;

                CChannelMessenger communications = channelMessenger;
                // Example configuration:
                // `encrypt(AES/CTR/NoPadding;Messenger;Messenger)|retransmit(0:0)|reconnect|link(k:80:800:600:true:channel_generic3)`
                // for key "k", color 80 and an 800×600 view.
                Logger2.debug("CChannelMessenger::configure()");
                // Channel stack: encryption, retransmission, reconnect and the link to the session host
                String channelConfig = "encrypt(" + algo + ";" + messenger
                        + ";Messenger)|retransmit(0:0)|reconnect|link(" + sessionKey + ":" + viewerColor + ":"
                        + screenWidth + ":" + screenHeight + ":true:channel_generic3)";
                // The window and packet size are static, so they apply to every pipe and are set
                // before the pipe is created.
                CommModule.bytesReceivedCount = viewerDepth;
                CommModule.bytesSentCount = viewerMode;
                // Any exception while creating or joining the pipe is printed and leaves `pipe`
                // null; the state is already AUTH, so polling continues regardless.
                try {
                    CommPipe commModule = CommModule.create(viewerMode, channelConfig);
                    communications.pipe = commModule;
                    communications.input = commModule.inputStream;
                    communications.output = commModule.outputChannel;
                    commModule.commModule.join();
                    communications.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    communications.pipe = null;
                }

                if (hasGuestName) {
                    authContext.replacementSource = guestName;
                }
            }
        }

        // The label lets a bye for a non-authentication exit reason skip the auth-state checks; an
        // exit reason of "authentication" falls through so the auth manager's own result is still
        // examined.
        authCheck:
        if (state == ConnectionState.AUTH) {

            SettingsStore sessionStore = this.sessionStore;
            Agent agent = this.agent;

            if (agent.getCloseCause() != null) {
                handleBye("remoteClose", true);
            }

            if (!checkAgentStatus()) {
                String remAgentName = getRemoteAgentName();
                String exitReason = sessionStore.get(remAgentName, "exitReason");

                Logger2.info("exitReason: " + exitReason);

                if (exitReason.compareTo("authentication") != 0) {
                    handleBye(exitReason, true);
                    break authCheck;
                }
            }

            AuthState abortReason = (AuthState) authContext.authState;

            // An aborted authentication ends as a quiet "user_closed" bye with code 4 and no error
            // listeners; completion switches both the agent poll delay and the timer to 500 ms.
            if (abortReason == AuthState.authAbort) {
                Logger2.info("Aborting: " + abortReason);
                handleBye("user_closed", false);
            } else if (abortReason == AuthState.authComplete) {
                Logger2.info("************************************************************");
                Logger2.info("  Session AUTHENTICATED -- starting screen sharing --");
                Logger2.info("************************************************************");

                EventDispatcher dispatcher = EventDispatcher.getInstance();
                dispatcher.recordEvent(19);

                agent.pollDelay = 500;
                timer.intervalMillis = 500;

                Logger2.info("GoToClient::sessionAuthenticated");
                CChannelMessenger channelMessenger = this.channelMessenger;
                Logger2.debug("Channel Messenger Closed.");
                // Closes the authentication channel as `closeMessenger()` does but leaves the
                // authenticator view in place; `channelMessenger` must still be non-null here.
                synchronized (channelMessenger.stateLock) {
                    try {
                        channelMessenger.closed = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The listener receives the cipher transformation in `authToken` and the label's
                // bytes, in the platform default charset, in `authTokenBytes`; the auth manager
                // and channel references are then dropped.
                if (authContext != null) {
                    String authToken = (String) animationHost.label;
                    this.channelMessenger = null;
                    authContext = null;
                    InSessionController client = clientListener;
                    String authType = "AES_CTR";
                    if (supports256Bit.booleanValue() && updateMode == 1) {
                        authType = "AES_GCM_256";
                    }
                    authType = toCipherTransformation(authType);
                    byte[] authTokenBytes = authToken.getBytes();
                    client.authToken = authType;
                    client.authTokenBytes = authTokenBytes;
                }

                // Points the messenger at the remote agent's section, or "master" if none is
                // found, as master with the push command, data and reply keys; commands queued
                // earlier, such as `viewerInfo`, are flushed here.
                AgentMessenger agentMessenger = this.agentMessenger;
                agentMessenger.owner = this;

                long remoteAgentID = findRemoteAgent();

                Logger2.debug(
                        new StringBuilder("ECAgentMessenger::configure() remoteAgentID:")
                                .append(remoteAgentID).append(" bMaster=").append(true).toString());

                String agentName = "master";
                if (remoteAgentID != -1) {
                    agentName = "agent" + remoteAgentID;
                }

                agentMessenger.agent = agent;
                agentMessenger.store = sessionStore;
                agentMessenger.remoteKey = agentName;
                agentMessenger.isMaster = true;
                agentMessenger.replyKey = "pushCmdR";
                agentMessenger.dataKey = "pushData";
                agentMessenger.cmdKey = "pushCmd";
                agentMessenger.dataReplyKey = "pushDataR";

                agentMessenger.flushQueue(true);

                String msg = "agent";
                // Searched only once: slots 0 to 9, taking the first server that has joined and
                // whose own section reports "active"; if none matches, the index stays -1 and the
                // log shows "agent-1".
                if (localAgentIndex < 0) {
                    for (int n = 0; n < 10; ++n) {
                        String serverAgent =
                                sessionStore.get("commsrv", "type" + n);

                        if (serverAgent.equals("server")) {
                            serverAgent = sessionStore.get("commsrv", "agent" + n);
                            if (serverAgent.equals("join")) {
                                if (sessionStore.get("agent" + n, "state").equals("active")) {
                                    localAgentIndex = n;
                                    break;
                                }
                            }
                        }
                    }
                }

                msg += localAgentIndex;
                Logger2.info("launchViewer: " + msg + (clientListener != null));
                InSessionController listener = clientListener;
                // Starts the foreground session service, where a failure is only logged, and opens
                // the main activity from the tracker's current activity, which must be a
                // `G2PBaseActivity` for the cast to succeed.
                if (listener != null) {
                    Context context = RallaRoApplication.appContext;
                    Context applicationContext = context.getApplicationContext();
                    try {
                        ContextCompat.startForegroundService(applicationContext,
                                new Intent(applicationContext, RCSessionService.class));
                    } catch (Exception e) {
                        LogHelper.error("RCSessionService", "Could not start RCSessionService", e);
                    }
                    listener.started = true;
                    TaggedDispatcher tracker = TaggedDispatcher.getInstance();
                    G2PBaseActivity activity = (G2PBaseActivity) tracker.activity;
                    Intent intent = new Intent(activity, RallaRoActivity.class);
                    ((G2PBaseActivity) tracker.activity).startActivity(intent);
                }

                // RUN is entered even without a listener, so polling and command exchange
                // continue.
                state = ConnectionState.RUN;
            }

        }

        if (state == ConnectionState.RUN) {
            Agent a = agent;
            if (a.getCloseCause() != null) {
                handleBye("remoteClose", true);
            }
            ScreenToolkit toolkit = ScreenToolkit.getDefaultToolkit();
            Point size = toolkit.getScreenSize();
            // `lastScreenSize` was set in INIT; any change in width or height queues a fresh
            // `viewerInfo`.
            if ((size.x != lastScreenSize.x)
                    || (size.y != lastScreenSize.y)) {
                lastScreenSize = size;

                sendScreenSize();
            }
            SettingsStore sessionStore = this.sessionStore;

            String mainSwitch = sessionStore.get("master",
                    "mainSwitch");
            // Only while the master main switch is "run" and the remote agent is missing or dead
            // does RUN end the session here.
            if (mainSwitch.compareTo("run") == 0
                    && !checkAgentStatus()) {
                String remoteAgentName = getRemoteAgentName();

                boolean goneError =
                        sessionStore.get(remoteAgentName, "state")
                                .compareTo("exit") == 0;
                boolean normalExit =
                        sessionStore.get(remoteAgentName, "exitCause").compareTo(
                                "remoteClose") == 0;
                // Example: remote state "exit" with `exitCause` other than "remoteClose" and
                // `exitReason` "userQuit" records that reason as the master resolution and ends
                // with code 1; every other case is treated as "remoteClose".
                if (goneError && (!normalExit)) {
                    String reason = sessionStore.get(remoteAgentName, "exitReason");
                    String url = sessionStore.get(remoteAgentName, "exitUrl");

                    Logger2.info("Non-local shutdown: exitReason = "
                            + reason + ", exitUrl = " + url);

                    if (reason.length() > 0) {
                        sessionStore.setMaster("resolution", reason);
                        if (url.length() > 0 && url.compareTo("none") != 0) {
                            Iterator iter = listeners.iterator();
                            while (iter.hasNext()) {
                                InSessionController u = (InSessionController) iter.next();
                                u.stopSessionResources();
                            }
                        }
                    }

                    agent.requestFlush();
                    handleBye(reason, true);
                } else {
                    handleBye("remoteClose", true);
                }
            }

            AgentMessenger communications = agentMessenger;
            // With prefix checking off, the queue is flushed on every poll; with it on, a flush
            // happens only when the remote reply starts with the `timeout` value's digits.
            synchronized (communications.lock) {
                String ackMsg = communications.store.get(
                        communications.remoteKey,
                        communications.replyKey);
                if (communications.prefixCheck == false) {
                    communications.flushQueue(false);
                } else if (ackMsg.startsWith(Integer
                        .toString(communications.timeout))) {
                    communications.flushQueue(true);
                }
            }

            String ourCmd = "";
            if (communications.isMaster) {
                ourCmd = communications.store.get(
                        "master", communications.cmdKey);
            } else {
                ourCmd = communications.store.get(
                        communications.store.prefix,
                        communications.cmdKey);
            }

            String theirCmd = communications.store.get(
                    communications.remoteKey, communications.cmdKey);

            // A command is new when the remote's push command differs from our stored copy. It is
            // split at the first '&' and handed to the owner with the remote's data reply, then
            // copied into our copy so the next poll does not see it again.
            if (ourCmd.compareTo(theirCmd) != 0) {
                if (theirCmd.compareTo("none") != 0) {
                    int splitIdx = theirCmd.indexOf("&");
                    if (splitIdx != -1) {
                        String msg = theirCmd.substring(0, splitIdx);
                        String data = theirCmd.substring(splitIdx + 1);

                        Logger2.debug(
                                new StringBuilder("ECAgentMessenger *** Received[")
                                        .append(msg).append("|").append(data)
                                        .append("] idx[").append(splitIdx)
                                        .append("] ***").toString());
                        if (communications.owner != null) {
                            communications.owner
                                    .resolve(data,
                                            communications.store
                                                    .get(communications.remoteKey,
                                                            communications.dataReplyKey));
                        }

                        String key = communications.cmdKey;
                        if (communications.isMaster) {
                            communications.store.setMaster(key, theirCmd);
                        } else {
                            communications.store.set(key, theirCmd);
                        }

                        communications.agent.requestFlush();
                    } else {
                        Logger2.warn(
                                new StringBuilder(
                                        "ECAgentMessenger::checkUpdate() ### bad message format ### [")
                                        .append(theirCmd).append("]").append(theirCmd)
                                        .toString());
                    }
                } else {
                    // flush anyway
                    communications.agent.requestFlush();
                }
            }
        }

        // The exception is how `update()` reports that the session is over; callers must stop
        // polling when they catch it.
        if (state == ConnectionState.BYE) {
            Logger2.info("updateBye");
            throw new SessionByeException();
        }
    }

    /**
     * Runs once per client: it starts the agent's poll thread named "Agent-poll" and a timer at a
     * 100 ms interval, which authentication later raises to 500 ms.
     */
    public synchronized void start() {
        if (started == false) {
            started = true;
            Thread t = new Thread(agent, "Agent-poll");
            t.start();
            timer = new GoToClientTimer(this);
            timer.intervalMillis = 100;
            timer.start();
        }
    }
}
