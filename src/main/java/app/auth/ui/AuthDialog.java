/*
 * Full-screen dialog shown while authentication connects. The ConnectingPage constructor sets mode
 * 0 and gives the page this dialog's context, and the AuthenticatingNoCancelDlg constructor sets
 * mode 1. Each override switches on the mode and casts the owner to the matching type. In this way
 * cancel, back press and creation reach that owner's step methods, and back press also aborts the
 * session.
 */
package app.auth.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.c0_2;
import androidx.appcompat.app.d0_2;

import app.auth.AuthStep;
import app.log.Logger2;
import app.ui2.BiometricCompatUtils;
import com.rallaro.R;
import com.rallaro.controllers.InSessionController;

public final class AuthDialog extends Dialog
{
    public final int mode;
    public final AuthStep owner;

    public AuthDialog(ConnectingPage owner, Context context)
    {
        super(context, android.R.style.Theme_DeviceDefault);
        this.mode=0;
        this.owner=owner;
        owner.context = context;
    }

    public AuthDialog(com.quamevio.viewer.Authentication.AuthenticatingNoCancelDlg owner, Context context)
    {
        super(context, android.R.style.Theme_DeviceDefault);
        this.mode=1;
        this.owner=owner;
    }

    @Override
    public void cancel()
    {
        // In mode 0 the page's step is cancelled before the dialog itself; in mode 1 only the
        // dialog is cancelled.
        switch (mode) {
            case 0:
                ((ConnectingPage)owner).cancelStep();
                super.cancel();
                break;
            default:
                super.cancel();
                break;
        }
    }
    @Override
    public final void onBackPressed() {
        // Neither branch calls super, so back press never simply closes the dialog. Mode 1 stops
        // the owner's timer before failing its step, and both modes abort the session.
        switch (mode) {
            case 0:
                ((ConnectingPage)owner).abortStep();
                InSessionController.getInstance().abortSession();
                break;
            default:
                com.quamevio.viewer.Authentication.AuthenticatingNoCancelDlg owner = (com.quamevio.viewer.Authentication.AuthenticatingNoCancelDlg)this.owner;
                owner.timer.cancel();
                owner.onStepResult(false);
                InSessionController.getInstance().abortSession();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        switch (mode) {
            case 0:
                // The layout is set before onButtonResult(0) runs, so any view lookup that call
                // makes sees the inflated views.
                super.onCreate(savedInstanceState);
                setContentView(R.layout.authenticating);
                BiometricCompatUtils.setupDialogAccessibility(this);
                getWindow().getAttributes().windowAnimations = R.style.ScreenAnimation;
                getWindow().setBackgroundDrawableResource(R.drawable.background_style);
                ((ConnectingPage)this.owner).onButtonResult(0);
                // getOnBackInvokedDispatcher exists only from API 33, hence the version check.
                if (Build.VERSION.SDK_INT>=33)
                    c0_2.C(this.getOnBackInvokedDispatcher(), new d0_2(this, 3));
                break;
            default:
                super.onCreate(savedInstanceState);
                setContentView(R.layout.authenticating_no_cancel);
                BiometricCompatUtils.setupDialogAccessibility(this);
                Logger2.debug("AuthenticatingNoCancelDlg:Connecting to In-session");
                getWindow().getAttributes().windowAnimations = R.style.ScreenAnimation;
                getWindow().setBackgroundDrawableResource(R.drawable.background_style);
                ((com.quamevio.viewer.Authentication.AuthenticatingNoCancelDlg)this.owner).onButtonResult(0);
                if (Build.VERSION.SDK_INT>=33)
                    c0_2.D(this.getOnBackInvokedDispatcher(), new d0_2(this, 4));
                break;
        }
    }
}
