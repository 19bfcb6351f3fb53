/*
 * Handles the positive button of a dialog on two screens. The account-fragment constructor selects
 * mode 0, which dismisses the dialog, starts the login flow, resets paint state with TRUE and logs
 * an analytics event. The two-factor constructor selects mode 1, which dismisses the dialog and
 * returns to login only when the error code is INCORRECT_OTP_COUNT_EXCEEDED.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.broker.BrokerErrorCode;
import com.rallaro.R;
import com.rallaro.utils.AnalyticsHelper;
import com.rallaro.views.SettingsBaseAccountFragment;
import com.rallaro.views.TwoFactorAuthenticationFragment;
import app.common.PaintState;
import app.common.TaggedDispatcher;

public final class LogoutDialogListener implements DialogInterface.OnClickListener {

    public final int mode;

    /**
     * Holds the account fragment in mode 0 and the broker error code in mode 1; the casts in
     * onClick depend on this pairing.
     */
    public final Object owner;

    /**
     * Holds the Context in mode 0, which supplies the analytics strings, and the two-factor
     * fragment in mode 1.
     */
    public final Object target;

    public LogoutDialogListener(SettingsBaseAccountFragment accountFragment, Context context) {
        this.mode = 0;
        this.owner = accountFragment;
        this.target = context;
    }

    public LogoutDialogListener(TwoFactorAuthenticationFragment twoFactorAuthenticationFragment, BrokerErrorCode brokerErrorCode) {
        this.mode = 1;
        this.target = twoFactorAuthenticationFragment;
        this.owner = brokerErrorCode;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                dialogInterface.dismiss();
                // Signs out, clearing the kept credentials, and returns to the sign-in screen.
                TaggedDispatcher.getInstance().startLogin();
                PaintState.resetState(Boolean.TRUE);
                AnalyticsHelper.getInstance().logEvent(((Context) this.target).getString(R.string.g2p_fir_en_setting), ((Context) this.target).getString(R.string.g2p_fir_pn_logout));
                return;
            default:
                dialogInterface.dismiss();
                // Any other error code only closes the dialog and leaves the two-factor screen in
                // place.
                if (((BrokerErrorCode) this.owner) == BrokerErrorCode.INCORRECT_OTP_COUNT_EXCEEDED) {
                    ((TwoFactorAuthenticationFragment) this.target).returnToLogin();
                    return;
                }
                return;
        }
    }
}
