/*
 * Drives a two-stage SecurID sign-in dialog on top of the SRP authentication base. Until the
 * server reports "goodAC", challenges record the siduser query value and pass to the base handler,
 * and the access-code page is shown. Once "goodAC" arrives, accessCodeAccepted routes later
 * challenges and pages to the SecurID passcode page. On that page, button 9094 either aborts the
 * session or sends the typed text as the response, and other results fall through to the base
 * class.
 */
package app.auth.ui;

import app.animation.AnimationHost;
import app.auth.AuthStep;
import app.broker.DialogTextKey;
import app.log.Logger2;
import app.request.ValueRequest;
import app.settings2.AuthManager;
import app.util.StringUtils;
import com.rallaro.utils.CommonUtils;
import com.quamevio.viewer.Authentication.AuthenticationView;
import java.text.MessageFormat;
import dorverex.EventDispatcher;

/**
 * @class CSecurIdAuthV
 *
 * @brief SecurId authentication class implements authentication provider plug-in
 * for SecurId
 */
public final class SecurIdAuthView extends SrpAuth {

	/**
	 * Taken from the siduser parameter of each challenge received before the access code is
	 * accepted, and shown as the user name on the passcode page.
	 */
	public String securIdUser;
	public boolean passcodeRejected;
	/**
	 * Nothing in this class sets it back to false, so the access-code page is not shown again once
	 * it is true.
	 */
	public boolean accessCodeAccepted;

	/**
	 * Creates a security authentication provider.
	 *
	 * @param authType   authentication type.
	 * @param authState  state.
	 */
	public SecurIdAuthView(String authType, AuthState authState) {
		super(authType, authState);
	}

	/**
	 * Shows user authentication dialog.
	 *
	 * @param token	information presented to user.
	 */
	@Override
	public final void showInputPage(String token) {
		Logger2.debug("CSecurIDAuthV::showInputPage_(" + token + ")" + "goodAC(" + accessCodeAccepted + "(");

		if (!accessCodeAccepted) {
			String m = CommonUtils.getAuthDialogMessage(DialogTextKey.PleaseEnterTheAccessCode);

			authView.message = MessageFormat.format(m, (String) replacementText);
			
			// When set, this records event 18 and clears the flag instead of setting the incorrect
			// access code error, so the next call shows that error.
			if (passcodeRejected) {
				EventDispatcher.getInstance().recordEvent(18);
				passcodeRejected = false;
			} else {
				authView.error = CommonUtils.getAuthDialogMessage(DialogTextKey.Incorrect_Access_Code);
			}

			authView.showPage(AuthState.inputPage, 9093, 0, this);
		} else {
			authView.userName = securIdUser;

			// Show only the part after the first '&'.
			int i = token.indexOf("&");
			// The test is i > 0, so a leading '&' is kept: "x&Enter code" becomes "Enter code",
			// but "&abc" stays whole.
			if (i > 0) {
				token = token.substring(i + 1);
			}

			AuthenticationView authView = this.authView;
			authView.message = token;
			authView.showPage(AuthState.securIdPage, 9094, 0, this);
		}
	}

	@Override
	public final boolean handleChallenge(String challenge) {
		if (!accessCodeAccepted) {
			securIdUser = AuthManager.getQueryParam("siduser", challenge);
			return super.handleChallenge(challenge);
		} else {
			// When inputPage is null no page is shown, but true is still returned.
			if (inputPage != null) {
				showInputPage(challenge);
			}
		}
		return true;
	}

	@Override
	public final AuthState handleMessage(String status, String reason) {
		AuthState st = AuthState.authActive;
		
		// Copies this view's auth type into the manager and, when it is non-empty, into the
		// session host with a new ValueRequest keyed by it, then shows the passcode page using
		// reason as its text.
		if (StringUtils.isEqual(status, "goodAC")) {
			AuthManager authManager = (AuthManager) manager;
			String authType = (String) this.authType;
			authManager.authType = authType;
			if (authType.length() > 0) {
				AnimationHost host = (AnimationHost) authManager.session;
				String type = (String) authManager.authType;
				host.authType = type;
				ValueRequest request = new ValueRequest(9);
				host.messageCodec = request;
				request.setKey(type);
			}
			accessCodeAccepted = true;
			showInputPage(reason);

		} else {
			st = super.handleMessage(status, reason);
		}
		return st;
	}

	@Override
	public final boolean handleResult(int buttonId, int result) {

		if (buttonId == 9094) {
			// Result 0 is cancel.
			if (result == 0) {
				Logger2.debug("CSecurIDAuthV::dialogCallbackFcn() user pressed <CANCEL>");

				authView.dismiss();
				
				manager.sendMessage("abort", "user cancelled authentication process");

				return true;
			}
			// Result 1 submits the step text, or an empty string when there is no step, after
			// clearing pending state.
			if (result == 1) {
				AuthStep authStep = authView.authStep;
				String v = authStep != null ? authStep.getText() : "";
				
				clearPending();
				
				responseData = v;
				sendResponse();
				return true;
			}
		}
		
		return super.handleResult(buttonId, result);
	}
}
