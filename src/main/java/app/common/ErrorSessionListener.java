/*
 * Status callback for the login flow. An error broadcasts a failed login result and passes the
 * code to the controller's failure handling. A message starts a token task carrying that message.
 */
package app.common;

import app.computerlist.PolarisTokenTask;
import app.computerlist.StatusCallback;
import app.broker.BrokerErrorCode;

public final class ErrorSessionListener
implements StatusCallback {

    public final LoginController owner;

    public ErrorSessionListener(LoginController owner) {
        this.owner = owner;
    }

    @Override
    public void onError(BrokerErrorCode errResponse) {
        LoginController.sendLoginResultBroadcast(this.owner, false);
        // The broadcast goes out before onLoginFailed, so listeners learn of the failure first.
        this.owner.onLoginFailed(errResponse);
    }

    @Override
    public void onMessage(String message) {
            new PolarisTokenTask(message, new LoginControllerHolder(this.owner)).execute(new Void[0]);
    }

}
