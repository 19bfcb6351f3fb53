package com.rallaro.views;

import android.content.DialogInterface;

import androidx.appcompat.app.e_2;

import com.rallaro.utils.TwoFactorLoginTask;
import config.AppConfig;
import app.dispatch2.TaggedWrapper;

import java.util.Timer;

/**
 * Each click counts up mode on the fragment; the fifth click cancels the dialog and returns to
 * login instead of sending another request.
 */
public final class TwoFactorDialogClickListener
implements DialogInterface.OnClickListener {
    public final e_2 dialog;

    public TwoFactorDialogClickListener(e_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        TwoFactorAuthenticationFragment twoFactorAuthenticationFragment = (TwoFactorAuthenticationFragment) this.dialog.s;
        // Pre-increment: clicks one to four go on, and the fifth reaches 5.
        if (++twoFactorAuthenticationFragment.mode >= 5) {
            dialogInterface.cancel();
            twoFactorAuthenticationFragment.returnToLogin();
            return;
        }
        twoFactorAuthenticationFragment.resendDisabled = true;
        twoFactorAuthenticationFragment.updateResendVisibility();
        twoFactorAuthenticationFragment.resendTimer = new Timer();
        // A new Timer on every click, with its first tick at once and then one each 1000 ms.
        twoFactorAuthenticationFragment.resendTimer.scheduleAtFixedRate(new TwoFactorAuthenticationFragment$9(twoFactorAuthenticationFragment), 0L, 1000L);
        twoFactorAuthenticationFragment.setProgressVisible(false);
        String userName = (String) AppConfig.getCredentials().userName;
        String password = (String) AppConfig.getCredentials().password;
        String code = String.valueOf(twoFactorAuthenticationFragment.elapsedMillis);
        TaggedWrapper taggedWrapper = new TaggedWrapper(twoFactorAuthenticationFragment, 21);
        TwoFactorLoginTask task = new TwoFactorLoginTask();
        task.userName = userName;
        task.password = password;
        task.holder = taggedWrapper;
        task.verificationCode = code;
        // No arguments are passed; the task reads its inputs from the fields set above.
        task.execute(new String[0]);
    }
}
