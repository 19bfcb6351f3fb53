package app.common;

import g9.AnimationHost;
import app.computerlist.ResponseCheckTask;
import app.computerlist.StatusCallback;
import app.broker.BrokerErrorCode;
import wa.AppConfig;

public final class ViewSessionListener
implements StatusCallback {

    public final LoginController loginController;

    public ViewSessionListener(LoginController loginController) {
        this.loginController = loginController;
    }

    @Override
    public void onError(BrokerErrorCode errResponse) {
        LoginController.sendLoginResultBroadcast(this.loginController, false);
    }

    @Override
    public void onMessage(String message) {
        // The message is ignored; the check uses the stored session id.
        new ResponseCheckTask((String)AppConfig.getConfig().sessionId, Boolean.valueOf(true), new AnimationHost(false, this.loginController, Boolean.valueOf(true))).execute(new Void[0]);
    }

}
