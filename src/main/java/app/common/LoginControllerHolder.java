package app.common;

import android.app.Activity;

/**
 * Holds a singleton reference to the LoginController.
 */
public final class LoginControllerHolder {

    public static LoginControllerHolder _this;

    public LoginController loginController;

    public LoginControllerHolder(LoginController controller) {
        this.loginController = controller;
    }

    /**
     * Get the singleton instance of LoginControllerHolder
     */
    public static LoginControllerHolder getInstance() {
        if (_this == null) {
            synchronized (LoginControllerHolder.class) {
                if (_this == null) {
                    _this = new LoginControllerHolder();
                }
            }
        }
        return _this;
    }

    /**
     * Reset login controls (spinner and button states)
     */
    public void resetControls() {
        final LoginController controller = this.loginController;
        if (controller != null) {
            final Activity activity = controller.activity;
            // Reset busy flag
            controller.busy = false;

            // Only update UI if activity is valid
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                controller.updateControls(5);
            }
        }
    }

    public LoginControllerHolder() {
    }
}
