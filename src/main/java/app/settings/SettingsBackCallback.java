package app.settings;

import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import app.common.LoginController;
import app.common.ServiceLocator;
import app.common.TaggedDispatcher;

import com.rallaro.controllers.InSessionController;
import com.rallaro.polaris.MainActivity;
import com.rallaro.polaris.settings.GlobalSettingsActivity;
import com.rallaro.utils.LoginRequest;
import com.rallaro.views.G2PBaseActivity;

/**
 * Back-press handler chosen by kind. 0 returns to MainActivity, 1 aborts the session, 2 handles an
 * unfinished login, and any other kind resets services and restarts navigation.
 */
public final class SettingsBackCallback extends OnBackPressedCallback {
    public final int kind;

    public SettingsBackCallback(boolean enabled, int kind) {
        super(enabled);
        this.kind = kind;
    }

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
            Intent intent = new Intent((G2PBaseActivity) dispatcher.currentActivity, MainActivity.class);
            ((G2PBaseActivity) dispatcher.currentActivity).startActivity(intent);
            return;
        }
        if (i == 1) {
            InSessionController.getInstance().abortSession();
            return;
        }
        if (i == 2) {
            // Acts only while a login request exists and is not complete. Otherwise back does
            // nothing here.
            if (LoginController.getInstance().loginRequest != null
                    && !((LoginRequest) LoginController.getInstance().loginRequest).isComplete()) {
                LoginController loginController = LoginController.getInstance();
                // Skipped while a login is in progress. Otherwise the typed username and password
                // are kept before the login screen closes.
                if (!loginController.loginInProgress) {
                    loginController.userName = loginController.userNameField.getText().toString();
                    loginController.password = loginController.passwordField.getText().toString();
                    loginController.loginActivity.finish();
                }
            }
            return;
        }
        ServiceLocator.getInstance().reset();
        TaggedDispatcher.getInstance().startNavigation();
    }
}
