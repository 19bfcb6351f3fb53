/*
 * Loads memberships from the broker in the background as MembershipItem objects and checks whether
 * saved passwords are allowed. The outcome goes to the login flow on the main thread.
 * doInBackground returns the list, or null with the code in the static lastError. On success the
 * list goes to ConnectionManager and hasMemberships becomes the session's passwordSaved value. A
 * single membership with the mobile UI flag goes on to MembershipSelectionTask; anything else
 * finishes the login directly.
 */
package app.computerlist;

import android.os.AsyncTask;
import android.util.Log;

import analytics.AnalyticsEvent;
import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;
import app.common.ErrorSessionListener;
import app.common.ListHolder;
import app.common.LoginController;
import app.common.TaggedDispatcher;

import com.citrix.g2p.interfaces.rest.protobuf.RestMessages;
import com.rallaro.BrokerRestClient.BrokerRestClient$BadResponseException;
import com.rallaro.RallaRoApplication;
import com.rallaro.utils.CommonUtils;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import config.AppConfig;
import session.ConnectionManager;

public final class MembershipLoadTask extends AsyncTask<Void, Void, ArrayList> {
	public final String sessionToken;
	public boolean hasMemberships;
	public static BrokerErrorCode lastError = BrokerErrorCode.INTERNAL_ERROR;
	public final ListHolder callback;

	public MembershipLoadTask(String sessionToken, ListHolder callback) {
		this.sessionToken = sessionToken;
		this.callback = callback;
	}

	@Override
	public final ArrayList doInBackground(Void... params) {
		ArrayList memberships;
		try {
			String token = this.sessionToken;
			if (token == null) {
				MembershipLoadTask.lastError = BrokerErrorCode.BROKER_SESSION_TIMEOUT;
				return null;
			}

			Collection membershipCollection = BrokerRestClient.getInstance().getMemberships(token);
			memberships = new ArrayList();
			// Starts true and is cleared by any refused or failed feature check below.
			this.hasMemberships = true;

			for (RestMessages.Membership membership : (Collection<RestMessages.Membership>) membershipCollection) {
				memberships.add(new MembershipItem(membership.getCompanyName(), membership.getStatus(),
						membership.getMembershipKey(), membership.getIsPolarisMobileUIEnabled(),
						membership.getIsPolarisEnabled()));
			}

			// A second pass asks for the feature set of each membership with status 1. The first
			// one that does not allow saving passwords on mobile stops the pass but still returns
			// the list, so onPostExecute takes the success path with passwordSaved false.
			Iterator iterator = membershipCollection.iterator();

			while (iterator.hasNext()) {
				RestMessages.Membership membership = (RestMessages.Membership) iterator.next();
				try {
					if (this.hasMemberships && membership.getStatus() == 1
							&& !BrokerRestClient.getInstance()
									.getMembershipFeatureSet(membership.getMembershipKey(), token)
									.getSavePasswordOnMobile()) {
						this.hasMemberships = false;
						MembershipLoadTask.lastError = BrokerErrorCode.SAVED_PASSWORD_DISABLED;
						return memberships;
					}
				} catch (Exception e) {
					this.hasMemberships = false;
				}
			}

			return memberships;
		} catch (BrokerRestClient$BadResponseException e) {
			MembershipLoadTask.lastError = e.errorCode;
		} catch (FileNotFoundException e) {
			MembershipLoadTask.lastError = BrokerErrorCode.SERVER_ERROR;
		} catch (ConnectException | UnknownHostException e) {
			MembershipLoadTask.lastError = BrokerErrorCode.CONNECTION_ERROR;
		} catch (Exception e) {
			MembershipLoadTask.lastError = BrokerErrorCode.INTERNAL_ERROR;
			this.hasMemberships = false;
			return null;
		}

		// Reached only from the first three catch blocks, which set lastError but do not return.
		this.hasMemberships = false;
		memberships = null;
		return memberships;
	}

	@Override
	public final void onPostExecute(ArrayList membershipList) {
		if (this.callback != null) {
			LoginController loginController = this.callback.controller;
			if (membershipList != null) {
				Log.d(MembershipLoadTask.class.getSimpleName(), "onMembershipSuccess");
				boolean hasMemberships = this.hasMemberships;
				ConnectionManager.getInstance().memberships = membershipList;
				AppConfig.getSession().passwordSaved = hasMemberships;
				if (!hasMemberships) {
					CommonUtils.setPasswordSaved(false);
				}

				boolean polarisMobileUIEnabled = false;
				String membershipKey = "";
				// Only exactly one membership can trigger selection; its key is written in
				// decimal, so key 1234 gives "1234".
				if (membershipList.size() == 1) {
					polarisMobileUIEnabled = ((MembershipItem) membershipList.get(0)).polarisMobileUIEnabled;
					membershipKey = String.format("%d", (long) ((MembershipItem) membershipList.get(0)).membershipKey);
				}

				if (polarisMobileUIEnabled) {
					String sessionToken = (String) AppConfig.getSession().sessionToken;
					(new MembershipSelectionTask(sessionToken, membershipKey, new ErrorSessionListener(loginController)))
							.execute(new Void[0]);
				} else {
					// Broadcasts success and starts navigation. The controls are unlocked afterwards.
					LoginController.sendLoginResultBroadcast(loginController, true);
					TaggedDispatcher.getInstance().startNavigation();
					loginController.busy = false;
					loginController.updateControls(5);
					// The landing on the older UI is reported to analytics.
					RallaRoApplication.instance.analytics.track(new AnalyticsEvent("MobileAppUILandingPreference",
							java.util.Collections.singletonMap("sa_landingPreference", "URSA")));
				}
			} else {
				// On failure, saving the password is turned off both in the session and through
				// CommonUtils before onLoginFailed gets the code.
				Log.d(MembershipLoadTask.class.getSimpleName(), "onMembershipFailure");
				BrokerErrorCode errorCode = MembershipLoadTask.lastError;
				LoginController.sendLoginResultBroadcast(loginController, false);
				AppConfig.getSession().passwordSaved = false;
				CommonUtils.setPasswordSaved(false);
				loginController.onLoginFailed(errorCode);
			}

		}
	}
}
