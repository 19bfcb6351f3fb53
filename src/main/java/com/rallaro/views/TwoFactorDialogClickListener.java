/*
 * Handles a click in the two-factor dialog by counting the attempt on the fragment and either
 * giving up or asking again. On the fifth count it cancels the dialog and sends the user back to
 * login. Otherwise it locks the resend option, starts a one-second ResendTimerTask countdown,
 * hides the progress indicator, and runs a TwoFactorLoginTask with the stored credentials and the
 * fragment's pending event code. The fragment's mode, resendDisabled and resendTimer fields are
 * shared state changed here.
 */
package com.rallaro.views;

import android.content.DialogInterface;

import com.rallaro.utils.TwoFactorLoginTask;
import config.AppConfig;

import java.util.Timer;

public final class TwoFactorDialogClickListener
implements DialogInterface.OnClickListener {
    public final TwoFactorAuthenticationFragment fragment;

    public TwoFactorDialogClickListener(TwoFactorAuthenticationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        TwoFactorAuthenticationFragment twoFactorAuthenticationFragment = this.fragment;
        // Pre-increment: a fragment whose mode is 4 before the click reaches 5 and ends the flow,
        // so only counts below 5 lead to another request.
        if (++twoFactorAuthenticationFragment.mode >= 5) {
            dialogInterface.cancel();
            twoFactorAuthenticationFragment.returnToLogin();
            return;
        }
        twoFactorAuthenticationFragment.resendDisabled = true;
        twoFactorAuthenticationFragment.updateResendVisibility();
        twoFactorAuthenticationFragment.resendTimer = new Timer();
        // Zero delay and a 1000 ms period, so the first tick runs at once and then once a second.
        twoFactorAuthenticationFragment.resendTimer.scheduleAtFixedRate(new ResendTimerTask(twoFactorAuthenticationFragment), 0L, 1000L);
        twoFactorAuthenticationFragment.setProgressVisible(false);
        String userName = (String) AppConfig.getCredentials().userName;
        String password = (String) AppConfig.getCredentials().password;
        // The channel is the event code of the passcode asked for (4000 text message, 4005 call).
        String code = String.valueOf(twoFactorAuthenticationFragment.pendingEventCode);
        TwoFactorLoginTask task = new TwoFactorLoginTask();
        task.userName = userName;
        task.password = password;
        task.holder = twoFactorAuthenticationFragment;
        task.verificationCode = code;
        // The task takes its inputs from the fields set above, so it is started with an empty
        // argument array.
        task.execute(new String[0]);
    }
}
