/*
 * Handles the OTP dialog being cancelled.
 */
package app.ui;

import android.content.DialogInterface;

import app.broker.BrokerErrorCode;
import com.rallaro.views.TwoFactorAuthenticationFragment;

// Cancel handler for the OTP dialog of TwoFactorAuthenticationFragment.
public final class OtpCancelListener implements DialogInterface.OnCancelListener {

    public final TwoFactorAuthenticationFragment fragment;
    public final BrokerErrorCode cancelReason;

    public OtpCancelListener(
            TwoFactorAuthenticationFragment fragment,
            BrokerErrorCode cancelReason
    ) {
        this.fragment = fragment;
        this.cancelReason = cancelReason;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        // Whatever the reason, the dialog is dismissed. Only the INCORRECT_OTP_COUNT_EXCEEDED code
        // also sends the fragment back to login, so any other code leaves the user on the OTP
        // screen.
        if (this.cancelReason == BrokerErrorCode.INCORRECT_OTP_COUNT_EXCEEDED) {
            this.fragment.returnToLogin();
        }
    }
}
