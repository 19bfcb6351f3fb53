/*
 * Reacts to a session dialog being cancelled, for example by Back or a DismissClickListener,
 * through the ConnectionState it was built with. The kind decides whether to only dismiss, also
 * reset inactivity, resume the session, or run the full disconnectWithMessage path.
 */
package dorverex;

import android.content.DialogInterface;

import com.rallaro.controllers.InSessionController;
import com.quamevio.client.GoToUserInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	public final int mode;
	public final Object owner;

	/**
	 * The owner must be a ConnectionState that wraps a GoToUserInterface, or the casts in onCancel
	 * throw.
	 */
	public DialogCancelListener(Object owner, int kind)
	{
		this.mode = kind;
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		int state = this.mode;
		switch (state) {
			case 0:
			case 3: {
				ConnectionState s = (ConnectionState) this.owner;
				if (state == 3) {
					((GoToUserInterface) s.owner).dialogManager.dismissCurrent();
					// Kind 3 is the inactivity warning's cancel action, so cancelling it tells the
					// client to reset inactivity, just as Keep Active does.
					InSessionController.getInstance().client.sendMessage2("resetInactivity", null);
				} else {
					((GoToUserInterface) s.owner).dialogManager.dismissCurrent();
				}
				break;
			}
			case 1: { // eDisconnected: dm.dismissCurrent() + resumeSession()
				((GoToUserInterface) ((ConnectionState) this.owner).owner).dialogManager.dismissCurrent();
				InSessionController.getInstance().getClass();
				InSessionController.resumeSession();
				break;
			}
			case 2:
			case 4:
			default: { // disconnectWithMessage() on cancel
				((ConnectionState) this.owner).disconnectWithMessage();
				break;
			}
		}
	}
}
