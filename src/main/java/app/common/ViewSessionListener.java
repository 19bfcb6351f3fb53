/*
 * Status callback that only broadcasts a failed login on error. On a message it ignores the
 * message text and starts a response check with the stored broker session id.
 */
package app.common;

import app.callbacks.AnimationHost;
import app.computerlist.ResponseCheckTask;
import app.computerlist.StatusCallback;
import app.broker.BrokerErrorCode;
import config.AppConfig;

public final class ViewSessionListener
implements StatusCallback {

    public final LoginController owner;

    public ViewSessionListener(LoginController owner) {
        this.owner = owner;
    }

    @Override
    public void onError(BrokerErrorCode errResponse) {
        LoginController.sendLoginResultBroadcast(this.owner, false);
    }

    @Override
    public void onMessage(String message) {
        // The same LoginController goes to the AnimationHost, which the response check task
        // receives together with a true flag.
        new ResponseCheckTask((String)AppConfig.getConfig().sessionId, Boolean.valueOf(true), new AnimationHost(false, this.owner, Boolean.valueOf(true))).execute(new Void[0]);
    }

}
