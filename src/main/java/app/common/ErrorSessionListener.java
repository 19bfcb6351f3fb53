package app.common;

import app.computerlist.PolarisTokenTask;
import app.computerlist.StatusCallback;
import app.broker.BrokerErrorCode;

public final class ErrorSessionListener
implements StatusCallback {

    public final LoginController loginController;

    public ErrorSessionListener(LoginController loginController) {
        this.loginController = loginController;
    }

    @Override
    public void onError(BrokerErrorCode errResponse) {
        // The failure broadcast goes out before onLoginFailed runs.
        LoginController.sendLoginResultBroadcast(this.loginController, false);
        this.loginController.onLoginFailed(errResponse);
    }

    @Override
    public void onMessage(String message) {
            // The message is handed on as the token task's input.
            new PolarisTokenTask(message, new LoginControllerHolder(this.loginController)).execute(new Void[0]);
    }

}
