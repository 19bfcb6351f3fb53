/*
 * Handles dialog cancellation for an auth step. Mode 0 casts the owner to
 * AuthenticatingNoCancelDlg, dismisses the dialog, fails the step and aborts the session; any
 * other mode casts it to ActivityHolder and cancels its step, so a mismatched owner throws
 * ClassCastException.
 */
package app.auth.ui;

import android.content.DialogInterface;

import app.auth.AuthStep;
import com.rallaro.controllers.InSessionController;

public final class AuthCancelListener implements DialogInterface.OnCancelListener
{
    public final int mode;
    public final AuthStep owner;

    public AuthCancelListener(AuthStep owner, int mode)
    {
        this.mode=mode;
        this.owner=owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        switch (mode) {
            case 0:
                dialogInterface.dismiss();
                com.quamevio.viewer.Authentication.AuthenticatingNoCancelDlg owner = (com.quamevio.viewer.Authentication.AuthenticatingNoCancelDlg)this.owner;
                owner.onStepResult(false);
                InSessionController.getInstance().abortSession();
                break;
            default:
                ((ActivityHolder)this.owner).cancelStep();
                break;
        }
    }
}
