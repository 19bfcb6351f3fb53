/*
 * Guest-invite SRP login that needs no typed code. Once the challenge passes the base checks, SRP
 * starts at once from the stored responseData, and a waiting page is shown until the host decides.
 * A later guestAccepted message shows the starting-session page and keeps authentication active,
 * while any other message goes to SrpAuth.
 */
package app.auth.ui;

import java.text.MessageFormat;

import app.broker.DialogTextKey;
import app.log.Logger2;
import app.util.StringUtils;
import com.rallaro.utils.CommonUtils;
import com.quamevio.viewer.Authentication.AuthenticationView;

public final class GuestInviteAuth extends SrpAuth
{
    public GuestInviteAuth(String authType, AuthState inputPage)
    {
        super(authType, inputPage);
    }

    @Override
    public final boolean handleChallenge(String challenge)
    {
        boolean retCode = super.handleChallenge(challenge);

        if (retCode)
        {
            // prepareSrp reads the transform that super.handleChallenge has just stored, so it
            // must follow that call.
            prepareSrp();
            AuthenticationView view = authView;

            //Display dialog message window and wait for the host to authenticate the accessCode
            String title = CommonUtils.getAuthDialogMessage(DialogTextKey.Waiting_Title);
            if (title!=null) view.title = title;
            String message = CommonUtils.getAuthDialogMessage(DialogTextKey.Waiting_Message);
            message = MessageFormat.format(message,(String) replacementText);
            view.message = message;
            view.showPage(AuthState.progressPage, 1, 60, this);

            // With empty data and a fresh client, continueSrp sends A; the challenge succeeds only
            // if the returned page is authActive.
            if (continueSrp("") == AuthState.authActive)
                return true;
            else
                return false;
        }

        return false;
    }

    @Override
    public final AuthState handleMessage(String key, String value)
    {
        if (StringUtils.isEqual(key, "guestAccepted"))
        {
            // The value only affects logging; any other value still shows the starting page and
            // returns authActive.
            if (StringUtils.isEqual(value, "viewOnly"))
                Logger2.debug("CGuestInviteAuthV::receiveAuthMessage() sessionType=ViewOnly");
            else
                if (value.compareTo("fullControl") == 0)
                    Logger2.debug("CGuestInviteAuthV::receiveAuthMessage() sessionType=FullControl");

            AuthenticationView view = authView;
            String title = CommonUtils.getAuthDialogMessage(DialogTextKey.StartingGuestSessionTitle);
            if (title!=null) view.title=title;
            String message = CommonUtils.getAuthDialogMessage(DialogTextKey.StartingGuestSessionMessage);
            view.message = MessageFormat.format(message,(String) replacementText);

            view.showPage(AuthState.progressPage, 0, 0, this);
            return AuthState.authActive;
        }

        return super.handleMessage(key, value);
    }
}
