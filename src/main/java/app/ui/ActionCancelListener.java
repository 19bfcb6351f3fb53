/*
 * Handles a dialog being cancelled, with the action picked by a mode. Modes 0 and 1 dismiss the
 * dialog and abort the current session, mode 2 resets the service locator and restarts navigation,
 * and any other mode kills the process. The constructor that takes GoToUserInterface always
 * selects mode 3, the process-killing branch.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Process;

import com.rallaro.controllers.InSessionController;
import com.quamevio.client.GoToUserInterface;
import config.AppConfig;
import app.common.ServiceLocator;
import app.common.TaggedDispatcher;

public final class ActionCancelListener implements DialogInterface.OnCancelListener {

    public final int mode;

    public ActionCancelListener(int i) {
        this.mode = i;
    }

    public ActionCancelListener(GoToUserInterface goToUserInterface) {
        this.mode = 3;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                dialogInterface.dismiss();
                InSessionController.getInstance().abortSession();
                return;
            case 1:
                dialogInterface.dismiss();
                InSessionController.getInstance().abortSession();
                return;
            case 2:
                // The locator is reset before startNavigation, so navigation starts against reset
                // services.
                ServiceLocator.getInstance().reset();
                TaggedDispatcher.getInstance().startNavigation();
                return;
            default:
                int i = GoToUserInterface.defaultIndex;
                // Terminates the app process.
                Process.killProcess(Process.myPid());
                AppConfig.getInstance();
                return;
        }
    }
}
