/*
 * Makes the broker's landing-preference call off the main thread and acts on the result on the
 * main thread, through the LoginController that the callback's owner must be. doInBackground
 * returns true only when some entry of the response's Responses array has a responseCode of
 * Success, compared ignoring case. A missing token, a thrown exception, or no Success entry all
 * give false.
 */
package app.computerlist;

import android.os.AsyncTask;
import android.util.Log;

import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;
import app.callbacks.AnimationHost;
import app.common.ErrorSessionListener;
import app.common.LoginController;
import app.common.TaggedDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sets the member's landing preference at the broker (the newer UI when enablePolaris is true,
 * the older one otherwise), then announces the result and moves to that UI: the newer one through
 * the session token hand-over, the older one through its computer list.
 */
public final class ResponseCheckTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Static and shared by all instances. It is set on a missing token or a thrown exception, and
     * left unchanged when the response just lacks a Success entry.
     */
    public static BrokerErrorCode lastError = BrokerErrorCode.INTERNAL_ERROR;
    public final String sessionToken;
    public final Boolean enablePolaris;
    public final AnimationHost callback;

    public ResponseCheckTask(String sessionToken, Boolean enablePolaris, AnimationHost callback) {
        this.sessionToken = sessionToken;
        this.enablePolaris = enablePolaris;
        this.callback = callback;
    }

    @Override
    public final Boolean doInBackground(Void... params) {
        if (sessionToken == null) {
            lastError = BrokerErrorCode.BROKER_SESSION_TIMEOUT;
            return false;
        }
        try {
            // The flag is sent in its string form, "true" or "false".
            String response = BrokerRestClient.getInstance().setMembershipPolarisUi(sessionToken, String.valueOf(enablePolaris));
            JSONArray responses = new JSONObject(response).getJSONArray("Responses");
            for (int i = 0; i < responses.length(); ++i) {
                if ("Success".equalsIgnoreCase(responses.getJSONObject(i).getString("responseCode"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            lastError = BrokerErrorCode.of(e);
        }
        return false;
    }

    @Override
    public final void onPostExecute(Boolean success) {
        if (callback == null) return;
        LoginController controller = (LoginController) callback.owner;
        Log.d(ResponseCheckTask.class.getSimpleName(), "landing preference set: " + success);
        // The result broadcast goes out on failure as well; only on success does the code go on to
        // move the member to a UI.
        LoginController.sendLoginResultBroadcast(controller, success);
        if (!success) return;
        if (enablePolaris) {
            new ErrorSessionListener(controller).onMessage(sessionToken);
        } else {
            TaggedDispatcher.getInstance().startNavigation();
        }
    }
}
