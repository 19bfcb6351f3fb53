/*
 * Prompts for an access code during SRP authentication. It fills the shared authView and shows the
 * input page under context 9093, and SrpAuth.handleResult turns the result of that context into
 * the SRP password.
 */
package app.auth.ui;

import java.text.MessageFormat;

import app.broker.DialogTextKey;
import app.log.Logger2;
import dorverex.EventDispatcher;
import com.rallaro.utils.CommonUtils;
import com.quamevio.viewer.Authentication.AuthenticationView;

public final class AccessCodeAuth extends SrpAuth
{
    /**
     * Java starts this field false. Only when a caller sets it true does the next prompt show the
     * entry title and record event 18; clearing it makes later prompts show the invalid-code title
     * and error.
     */
    public boolean firstAttempt;

    public AccessCodeAuth(String authType, AuthState inputPage)
    {
        super(authType, inputPage);
    }

    @Override
    public final void showInputPage(String challenge)
    {
        Logger2.debug("CAccessCodeAuthV::showInputPage_("+challenge+")");
        String message = CommonUtils.getAuthDialogMessage(DialogTextKey.PleaseEnterTheAccessCode);
        message = MessageFormat.format(message, (String) replacementText);

        AuthenticationView iav = authView;
        iav.message=message;

        if (firstAttempt) {
            firstAttempt = false;

            String title = CommonUtils.getAuthDialogMessage(DialogTextKey.Enter_Access_Code);
            if (title != null) {
                iav.title = title;
            }
            EventDispatcher.getInstance().recordEvent(18);
        } else {
            String title = CommonUtils.getAuthDialogMessage(DialogTextKey.Invalid_Access_Code);
            if (title != null) {
                iav.title = title;
            }
            authView.error = CommonUtils.getAuthDialogMessage(DialogTextKey.Incorrect_Access_Code);
        }

        authView.showPage(AuthState.inputPage, 9093, 0, this);
    }
}
