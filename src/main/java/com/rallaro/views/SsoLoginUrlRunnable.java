/*
 * Runnable that holds a URL and, when run, passes it to the shared controller's SSO login,
 * skipping the call while the holder has no controller.
 */
package com.rallaro.views;

import app.common.LoginController;
import app.common.LoginControllerHolder;

/**
 * Makes the login call in LoginController
 */
class SsoLoginUrlRunnable implements Runnable {

    public final String url;

    public SsoLoginUrlRunnable(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        LoginController controller = LoginControllerHolder
                .getInstance()
                .loginController;
        if (controller != null) {
            controller.loginSso(url);
        }
    }
}
