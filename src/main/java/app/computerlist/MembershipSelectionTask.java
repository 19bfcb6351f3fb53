/*
 * Asks the broker in the background to select one membership for the session token. The result
 * goes to a StatusCallback on the main thread: onMessage with the token on success, or onError
 * with the static lastError otherwise.
 */
package app.computerlist;

import android.os.AsyncTask;
import android.util.Log;

import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;

import com.rallaro.BrokerRestClient.BrokerRestClient$BadResponseException;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MembershipSelectionTask extends AsyncTask<Void, Void, Boolean> {
	public final String sessionToken;
	/**
	 * Written only when the token is null or a catch block runs; a reply without a success entry
	 * leaves it unchanged.
	 */
	public static BrokerErrorCode lastError = BrokerErrorCode.INTERNAL_ERROR;
	public final StatusCallback listener;
	public final String membershipKey;

	public MembershipSelectionTask(String sessionToken, String membershipKey, StatusCallback listener) {
		this.sessionToken = sessionToken;
		this.membershipKey = membershipKey;
		this.listener = listener;
	}

	@Override
	public final Boolean doInBackground(Void... params) {
		if (this.sessionToken == null) {
			MembershipSelectionTask.lastError = BrokerErrorCode.BROKER_SESSION_TIMEOUT;
			return Boolean.valueOf(false);
		} else {
			try {
				String response = BrokerRestClient.getInstance().selectMembership(this.sessionToken,
						this.membershipKey);
				JSONObject responseObject = new JSONObject(response);
				JSONArray responses = responseObject.getJSONArray("Responses");

				// Any Responses entry whose responseCode equals Success, ignoring case, counts as
				// success. So [{"responseCode":"failure"},{"responseCode":"SUCCESS"}] returns
				// true.
				for (int i = 0; i < responses.length(); ++i) {
					JSONObject entry = responses.getJSONObject(i);
					if ("Success".equalsIgnoreCase(entry.getString("responseCode"))) {
						return true;
					}
				}
			} catch (BrokerRestClient$BadResponseException e) {
				MembershipSelectionTask.lastError = e.errorCode;
			} catch (FileNotFoundException e) {
				MembershipSelectionTask.lastError = BrokerErrorCode.SERVER_ERROR;
			} catch (ConnectException | UnknownHostException e) {
				MembershipSelectionTask.lastError = BrokerErrorCode.CONNECTION_ERROR;
			} catch (Exception e) {
				MembershipSelectionTask.lastError = BrokerErrorCode.INTERNAL_ERROR;
			}

			// Also reached when Responses or responseCode is missing, since org.json throws
			// JSONException and the last catch records INTERNAL_ERROR.
			return Boolean.valueOf(false);
		}
	}

	@Override
	public final void onPostExecute(Boolean success) {
		if (this.listener != null) {
			if (success.booleanValue()) {
				Log.d(MembershipSelectionTask.class.getSimpleName(), "onMembershipSelectionSuccess");
				this.listener.onMessage(this.sessionToken);
			} else {
				Log.d(MembershipSelectionTask.class.getSimpleName(), "onMembershipSelectionFailure");
				this.listener.onError(MembershipSelectionTask.lastError);
			}

		}
	}
}
