package app.auth.ui;

import app.log.Logger2;
import app.settings2.AuthManager;
import com.quamevio.viewer.Authentication.AuthenticationView;

/**
 * Base of the host authenticators that AuthManager creates for an authType (AC, GI, OTP, SID, AV),
 * and of the handlers of pages without an authenticator ("NA"). The host's challenge shows
 * inputPage; the user's answer goes back to the host as a "response" message.
 */
public class InputCommand {
    public final String authType;
    /** The page that asks for the answer, or null when the authenticator asks the user nothing. */
    public final AuthState inputPage;
    /** The host name that the page texts show. */
    public Object replacementText;
    /** The answer sent to the host (the typed text, or the guest's invitation code). */
    public Object responseData;
    public AuthenticationView authView;
    public AuthManager manager;

    public InputCommand(String authType, AuthState inputPage) {
        this.authType = authType;
        this.inputPage = inputPage;
    }

    public AuthState handleMessage(String key, String value) {
        if (key.equals("challenge")) {
            return handleChallenge(value) ? AuthState.authActive : AuthState.authAbort;
        }
        Logger2.debug("InputCommand: message <" + key + "> ignored");
        return AuthState.authActive;
    }

    public boolean handleChallenge(String challenge) {
        if (inputPage != null) {
            showInputPage(challenge);
        }
        return true;
    }

    public void showInputPage(String challenge) {
        authView.message = challenge;
        authView.showPage(inputPage, 9093, 0, this);
    }

    /** result 1 is OK, 0 is Cancel. */
    public boolean handleResult(int contextId, int result) {
        if (result == 0) {
            authView.dismiss();
            manager.sendMessage("abort", "user cancelled authentication process");
        } else if (result == 1 && inputPage != null) {
            String text = authView.authStep != null ? authView.authStep.getText() : "";
            clearPending();
            responseData = text;
            sendResponse();
        }
        return true;
    }

    /** Clears the answer's error and shows the wait page until the host replies. */
    public void clearPending() {
        authView.error = null;
        authView.showPage(AuthState.progressPage, -1, 0, this);
    }

    public void sendResponse() {
        manager.sendMessage("response", (String) responseData);
    }
}
