/*
 * Handles the system back press with one of four behaviours chosen by kind. Kind 0 opens
 * MainActivity from the dispatcher's current activity. Kind 1 aborts the in-session controller's
 * session. Kind 2 finishes the login screen after saving its fields. Any other kind resets the
 * service locator and restarts navigation.
 */
package app.settings;

import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import app.common.LoginController;
import app.common.ServiceLocator;
import app.common.TaggedDispatcher;

import com.rallaro.controllers.InSessionController;
import com.rallaro.polaris.MainActivity;
import com.rallaro.polaris.settings.GlobalSettingsActivity;
import com.rallaro.views.G2PBaseActivity;

public final class SettingsBackCallback extends OnBackPressedCallback {
    public final int kind;

    public SettingsBackCallback(boolean enabled, int kind) {
        super(enabled);
        this.kind = kind;
    }

    /**
     * Always builds an enabled callback of kind 0.
     */
    public SettingsBackCallback(GlobalSettingsActivity globalSettingsActivity) {
        super(true);
        this.kind = 0;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        int i = this.kind;
        if (i == 0) {
            int flags = GlobalSettingsActivity.NO_FLAGS;
            TaggedDispatcher dispatcher = TaggedDispatcher.getInstance();
            // dispatcher.activity must currently be a G2PBaseActivity, otherwise the cast throws.
            Intent intent = new Intent((G2PBaseActivity) dispatcher.activity, MainActivity.class);
            ((G2PBaseActivity) dispatcher.activity).startActivity(intent);
            return;
        }
        if (i == 1) {
            InSessionController.getInstance().abortSession();
            return;
        }
        if (i == 2) {
            // Acts only while a step of the login (two-step code or phone number) is open.
            // Otherwise back does nothing here.
            if (LoginController.getInstance().pendingStep != -1) {
                LoginController loginController = LoginController.getInstance();
                // While busy, the back press is ignored. Otherwise the typed email and password
                // are copied into the controller before its activity finishes, so the controller
                // keeps them after the screen closes.
                if (!loginController.busy) {
                    loginController.email = loginController.emailEdit.getText().toString();
                    loginController.password = loginController.passwordEdit.getText().toString();
                    loginController.activity.finish();
                }
            }
            return;
        }
        ServiceLocator.getInstance().reset();
        TaggedDispatcher.getInstance().startNavigation();
    }
}
