/*
 * Routes authentication messages by type. "beginSession" ends authentication, "abort" closes the
 * viewer or shows a final text page, "authMsg" builds an authenticator for the requested code and
 * passes it the decoded challenge, and any other type is forwarded to the current authenticator.
 * Both directions pass through the session's messageCodec once syncAuthType has installed one
 * keyed by the auth type. State lives in untyped fields that are cast at use, and an outgoing
 * abort sets client.configured, which changes how a later incoming abort is handled.
 */
package app.settings2;

import android.util.Log;

import app.animation.AnimationHost;

import app.auth.ui.AbortAuthHandler;
import app.auth.ui.AccessCodeAuth;
import app.auth.ui.InputCommand;
import app.auth.ui.AuthState;
import app.auth.ui.GuestInviteAuth;
import app.auth.ui.KeyValue;
import app.auth.ui.SecurIdAuthView;
import app.auth.ui.StateResolver;
import app.auth.ui.ViewerAuth;
import app.broker.DialogTextKey;
import app.log.Logger2;
import app.request.ValueRequest;

import codec.Base642;

import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.CommonUtils;
import com.quamevio.client.RemoteSessionClient;
import com.quamevio.viewer.Authentication.AuthenticationView;
import com.quamevio.viewer.Authentication.CChannelMessenger;

import keyboard.KeyboardMode;

import java.text.MessageFormat;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import strings.StringUtils;

/**
 * Manages the authentication state machine: parses incoming auth messages,
 * creates the right authenticator, and relays challenges/commands to it.
 */
public final class AuthManager implements StateResolver {

    public Object replacementText;
    public Object replacementSource;
    public Object authState;
    public Object authenticator;
    public Object channelMessenger;
    public Object session;
    public Object viewer;
    public Object authType;
    public Object client;

    /**
     * Every path returns authActive except beginSession, which returns authComplete; an abort
     * records authAbort only in authState.
     */
    @Override
    public AuthState resolve(String type, String data) {
        AuthState authResult = AuthState.authActive;
        AuthState authAbort = AuthState.authAbort;
        RemoteSessionClient client = (RemoteSessionClient) this.client;
        Logger2.info("CAuthManagerV::receiveMessage(type=" + type + " data=" + data + ")");
        if (KeyboardMode.matches(type, "beginSession")) {
            if (client != null) {
                client.handlePushedCommand("updatePrefs", data);
            }
            syncAuthType();
            ((AuthenticationView) viewer).dismiss();
            this.authState = AuthState.authComplete;
            return (AuthState) this.authState;
        }
        if (type.compareTo("abort") == 0) {
            String title = "RallaRo";
            // Empty data or a user abort only closes the viewer. So does any abort after
            // client.configured is set, which sendMessage does for an outgoing abort.
            if (data.length() <= 0 || data.compareTo("viewerUserAbort") == 0) {
                ((AuthenticationView) viewer).dismiss();
                this.authState = authAbort;
                return authResult;
            }
            if (client.configured) {
                ((AuthenticationView) viewer).dismiss();
                this.authState = authAbort;
                return authResult;
            }
            String status = "unknown";
            // Data "Status&Details" gives the status and title "Status" and the body "Details".
            // With no '&', or with '&' as the first character, the status stays "unknown" and the
            // default title is kept.
            int delim = data.indexOf("&");
            if (delim > 0) {
                status = data.substring(0, delim);
                title = data.substring(0, delim);
                data = data.substring(delim + 1);
            }
            client.sessionStore.setMaster("resolution", status);
            client.terminateDown();
            Logger2.debug("ShowFinal: Title<" + title + "> Text<" + data + ">");
            AbortAuthHandler handler = new AbortAuthHandler("NA", AuthState.progressPage);
            handler.session = this;
            Logger2.debug("FinalDlgAuthenticator constructor");
            AuthenticationView authView = (AuthenticationView) viewer;
            handler.authView = authView;
            handler.manager = this;
            if (title == null) {
                authView.getClass();
            } else {
                authView.title = title;
            }
            // Only the first %1 and the first %2 are replaced, and both are replaced by
            // replacementText.
            String text = data.replaceFirst("%1", (String) replacementText).replaceFirst("%2", (String) replacementText);
            // A body that mentions the serial number is replaced by the access-denied title and a
            // client-authorization message formatted with replacementText and the device hash,
            // after the host timer is cancelled.
            if (text.contains("System Serial Number")) {
                InSessionController.getInstance().cancelHostTimer();
                CommonUtils.mediaManager.getClass();
                AuthenticationView authView2 = (AuthenticationView) viewer;
                String msg = CommonUtils.getAuthDialogMessage(DialogTextKey.AccessDeniedTitle);
                if (msg == null) {
                    authView2.getClass();
                } else {
                    authView2.title = msg;
                }
                text = MessageFormat.format(CommonUtils.getAuthDialogMessage(DialogTextKey.Client_Authorization), (String) replacementText, CommonUtils.getDeviceHash());
            }
            AuthenticationView authView3 = (AuthenticationView) viewer;
            authView3.message = text;
            authView3.showPage(AuthState.textPage, -1, 0, handler);
            return authResult;
        }
        if (type.compareTo("authMsg") == 0) {
            // For example, data "authType=SID&challenge=abc" selects the SecurID view. An
            // unmatched code logs an error and leaves auth null, which ends in an abort message.
            String authType = getQueryParam("authType", data);
            Logger2.debug("createAuthenticator: " + authType);
            InputCommand auth = null;
            if (KeyboardMode.matches(authType, "AC")) {
                AccessCodeAuth acAuth = new AccessCodeAuth("AC", AuthState.inputPage);
                auth = acAuth;
                Logger2.debug("CAccessCodeAuthV constructor");
                acAuth.firstAttempt = true;
            } else if (authType.compareTo("GI") == 0) {
                auth = new GuestInviteAuth("GI", null);
                Logger2.debug("CGuestInviteAuthV constructor");
                auth.responseData = (String) replacementSource;
            } else if (authType.compareTo("OTP") == 0) {
                auth = new InputCommand("OTP", AuthState.otpInputPage);
            } else if (authType.compareTo("SID") == 0) {
                SecurIdAuthView sidAuth = new SecurIdAuthView("SID", AuthState.securIdPage);
                auth = sidAuth;
                Logger2.debug("CSecurIDAuthV constructor");
                sidAuth.passcodeRejected = true;
                sidAuth.accessCodeAccepted = false;
            } else if (authType.compareTo("AV") == 0) {
                auth = new ViewerAuth("AV", null);
                Logger2.debug("CAuthorizeViewerV constructor");
            } else {
                Logger2.error("createAuthenticator_ could not find a match for ".concat(authType));
            }
            if (auth != null) {
                auth.replacementText = (String) replacementText;
                auth.authView = (AuthenticationView) viewer;
                auth.manager = this;
                // An existing authenticator is synced before it is replaced, so an empty authType
                // is first filled from it and the codec is rebuilt.
                if ((InputCommand) this.authenticator != null) {
                    syncAuthType();
                }
                this.authenticator = auth;
                // The challenge arrives with '(', ')' and '*' in place of Base64's '+', '/' and
                // '='. These are restored before decoding, and the decoded bytes become a String
                // in the platform default charset.
                String challenge = getQueryParam("challenge", data).replace('(', '+').replace(')', '/').replace('*', '=');
                String decoded = new String(Base642.decode(challenge));
                sendToAuthenticator("challenge", decoded);
                return authResult;
            }
            sendMessage("abort", "Error: failed to create authenticator");
            return authResult;
        }
        // Types other than beginSession, abort and authMsg go to the current authenticator, or
        // nowhere if none exists yet.
        sendToAuthenticator(type, data);
        return authResult;
    }

    /**
     * Logs the context followed by the JSON text at debug level, and only when that level is
     * enabled for the tag.
     */
    public static void logJson(JSONObject json, String context) {
        String message = StringUtils.newBuilder(context).append(json.toString()).toString();
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", message, null);
        }
    }

    /**
     * Returns the text after the first "param=" up to the next '&' or the end, or null if the
     * parameter is absent. For "authType=AC&challenge=x", start is 0 and '&' is at 11, so the
     * result is substring(9, 11) = "AC".
     */
    public static String getQueryParam(String param, String query) {
        int start = query.indexOf(param.concat("="));
        if (start == -1) {
            return null;
        }
        int amp = query.indexOf(38, start);
        if (amp == -1) {
            amp = query.length();
        }
        return query.substring(param.length() + start + 1, amp);
    }

    public SettingsData getCurrentSettings() {
        return (SettingsData) ((AtomicReference) this.client).get();
    }

    /**
     * Does nothing until an authenticator exists. Incoming data is decoded by the session codec
     * when one is installed, and an authAbort result is answered with an abort message.
     */
    public void sendToAuthenticator(String tag, String data) {
        if ((InputCommand) this.authenticator != null) {
            String transformed = data;
            ValueRequest filterHandler = (ValueRequest) ((AnimationHost) this.session).messageCodec;
            if (filterHandler != null) {
                transformed = filterHandler.decode(data);
            }
            if (((InputCommand) this.authenticator).handleMessage(tag, transformed) == AuthState.authAbort) {
                Logger2.warn("CAuthManagerV::receiveMessage() current authenticator *** FAILED ***");
                sendMessage("abort", "Current authenticator failed.");
            }
        }
    }

    /**
     * Encodes the data with the session codec when one is present. An abort also marks the viewer
     * aborted and the client configured, so later incoming aborts only close the viewer.
     */
    public void sendMessage(String tag, String data) {
        String filtered = data;
        ValueRequest filterHandler = (ValueRequest) ((AnimationHost) this.session).messageCodec;
        if (filterHandler != null) {
            filtered = filterHandler.encode(data);
        }
        if (tag.compareTo("abort") == 0) {
            Logger2.info("USER CLOSINGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG");
            ((AuthenticationView) this.viewer).aborted = true;
            ((RemoteSessionClient) this.client).configured = true;
        }
        CChannelMessenger cm = (CChannelMessenger) this.channelMessenger;
        // Locks are taken in the order sendLock, then stateLock. Messages are inserted at the
        // front of the queue and are dropped when the messenger is closed or has no queue.
        synchronized (cm.sendLock) {
            boolean closed;
            synchronized (cm.stateLock) {
                closed = cm.closed;
            }
            Vector queue;
            if (closed || (queue = cm.sendQueue) == null) {
                Logger2.debug("Channel Messenger is closed or not initialized. Message dropped");
            } else {
                queue.add(0, new KeyValue(tag, filtered));
            }
        }
    }

    /**
     * authType must hold a String. When it is empty it is taken from the current authenticator,
     * and nothing happens if there is none. A non-empty type is copied to the session, and a new
     * ValueRequest(9) keyed by it replaces the session codec.
     */
    public void syncAuthType() {
        if (((String) this.authType).length() == 0) {
            InputCommand auth = (InputCommand) this.authenticator;
            if (auth == null) {
                return;
            }
            this.authType = (String) auth.authType;
        }
        if (((String) this.authType).length() > 0) {
            AnimationHost host = (AnimationHost) this.session;
            String type = (String) this.authType;
            host.authType = type;
            ValueRequest sb = new ValueRequest(9);
            host.messageCodec = sb;
            sb.setKey(type);
        }
    }
}
