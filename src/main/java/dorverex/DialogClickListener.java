/*
 * Carries out the action behind each session-dialog button. SessionDialog gives every button a
 * kind number, and this listener maps it to one of four outcomes: dismiss only, dismiss and reset
 * inactivity, dismiss and resume the session (with or without an analytics event), or reconnect.
 * Kinds grouped in one case can lead to different outcomes, so the inner state checks matter.
 */
package dorverex;

import android.content.DialogInterface;

import com.rallaro.R;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.AnalyticsHelper;
import com.quamevio.client.GoToUserInterface;
import config.AppConfig;
import session.SessionManager;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public final Object owner;

	public DialogClickListener(Object owner, int kind)
	{
		this.mode = kind;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		int state = this.mode;
		switch (state) {
			case 0: { // eConfirmDisconnect: user confirmed the disconnect
				GoToUserInterface gtui = (GoToUserInterface) ((ConnectionState) this.owner).owner;
				gtui.dialogManager.dismissCurrent();
				InSessionController.getInstance().getClass();
				InSessionController.resumeSession();
				AnalyticsHelper.getInstance().logEvent(
						gtui.getContext().getString(R.string.g2p_fir_en_insession),
						gtui.getContext().getString(R.string.g2p_fir_pn_user_initiated_disconnect));
				break;
			}
			case 1:
			case 4: {
				ConnectionState s = (ConnectionState) this.owner;
				// Kind 1 (No on the confirm dialog) only closes the dialog. Kind 4 (Close on the
				// timeout dialog) goes through disconnectWithMessage, whose label depends on the
				// owner's kind.
				if (state == 1) {
					((GoToUserInterface) s.owner).dialogManager.dismissCurrent();
				} else {
					s.disconnectWithMessage();
				}
				break;
			}
			case 2:
			case 7: {
				ConnectionState t = (ConnectionState) this.owner;
				// Kind 7 (Close on the unsupported-compression dialog) runs disconnectWithMessage.
				// Kind 2 (Close on the disconnected dialog) dismisses and resumes the session
				// without logging an event.
				if (state == 7) {
					t.disconnectWithMessage();
				} else {
					((GoToUserInterface) t.owner).dialogManager.dismissCurrent();
					InSessionController.getInstance().getClass();
					InSessionController.resumeSession();
				}
				break;
			}
			case 3:
			case 6:
			default: {
				ConnectionState u = (ConnectionState) this.owner;
				// Kind 3 is Reconnect: after the dismiss, the controller reconnects and the
				// session manager restarts.
				if (state == 3) {
					((GoToUserInterface) u.owner).dialogManager.dismissCurrent();
					InSessionController.getInstance().reconnect();
					AppConfig.getInstance().getClass();
					SessionManager.getInstance().restart();
					AppConfig.getInstance().getClass();
				} else if (state == 6) {
					GoToUserInterface gtui2 = (GoToUserInterface) u.owner;
					gtui2.dialogManager.dismissCurrent();
					InSessionController.getInstance().getClass();
					InSessionController.resumeSession();
					AnalyticsHelper.getInstance().logEvent(
							gtui2.getContext().getString(R.string.g2p_fir_en_insession),
							gtui2.getContext().getString(R.string.g2p_fir_pn_inactivity_disconnect));
				} else {
					// Kind 9 (Disconnect on the try-again dialog) and any unlisted kind end up
					// here.
					u.disconnectWithMessage();
				}
				break;
			}
			case 5:
			case 8: {
				ConnectionState v = (ConnectionState) this.owner;
				// Kind 8 (Try Again) only dismisses; kind 5 (Keep Active) also sends
				// resetInactivity through the controller's client.
				if (state == 8) {
					((GoToUserInterface) v.owner).dialogManager.dismissCurrent();
				} else {
					((GoToUserInterface) v.owner).dialogManager.dismissCurrent();
					InSessionController.getInstance().client.sendMessage2("resetInactivity", null);
				}
				break;
			}
		}
	}
}
