/*
 * Handles a dialog button click, with the action picked by a mode. Modes 0 and 1 dismiss the
 * dialog and abort the session, and mode 2 cancels the dialog. Modes 3, 4 and any unknown value
 * only dismiss it. Mode 5 resets services and restarts navigation, and mode 6 kills the process.
 * The GoToUserInterface constructor always selects mode 6.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Process;

import com.rallaro.controllers.InSessionController;
import com.quamevio.client.GoToUserInterface;
import config.AppConfig;
import app.common.ServiceLocator;
import app.common.TaggedDispatcher;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public ActionClickListener(int i) {
        this.mode = i;
    }

    public ActionClickListener(GoToUserInterface goToUserInterface) {
        this.mode = 6;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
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
                // Calls cancel rather than dismiss, so any cancel listener set on the dialog also
                // fires before the dialog closes.
                dialogInterface.cancel();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 4:
                dialogInterface.dismiss();
                return;
            case 5:
                ServiceLocator.getInstance().reset();
                TaggedDispatcher.getInstance().startNavigation();
                return;
            case 6:
                int index = GoToUserInterface.defaultIndex;
                // Terminates the app process.
                Process.killProcess(Process.myPid());
                AppConfig.getInstance();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
