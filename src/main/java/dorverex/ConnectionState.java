/*
 * Joins a GoToUserInterface viewer to the session dialogs and pen events. The six static constants
 * use their own name as owner and kind 12, which only toString relies on. Other instances wrap a
 * viewer and act as the owner that dialog listeners call back into, with the kind picking which
 * analytics label disconnectWithMessage logs. The same object also sends single keys through the
 * viewer's KeyMapper and switches mouse mode when the pen is detached or attached.
 */
package dorverex;

import android.view.KeyEvent;

import com.rallaro.R;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.AnalyticsHelper;
import com.rallaro.utils.CommonUtils;
import com.quamevio.client.GoToUserInterface;
import com.quamevio.viewer.InputCommand;
import com.quamevio.viewer.KeyMapper;
import com.samsung.spensdk.applistener.SPenDetachmentListener;

public final class ConnectionState implements SPenDetachmentListener
{
	/**
	 * These constants have a String owner, so sendKey, disconnectWithMessage and onSPenDetached
	 * would throw ClassCastException on them.
	 */
	public static final ConnectionState START = new ConnectionState("START", 12);
	public static final ConnectionState INIT = new ConnectionState("INIT", 12);
	public static final ConnectionState HELLO = new ConnectionState("HELLO", 12);
	public static final ConnectionState AUTH = new ConnectionState("AUTH", 12);
	public static final ConnectionState RUN = new ConnectionState("RUN", 12);
	public static final ConnectionState BYE = new ConnectionState("BYE", 12);
	public final Object owner;
	public final int kind;

	/**
	 * For non-constant instances the context must be a GoToUserInterface, and positionIndex picks
	 * the disconnect label: 3, 6 or anything else.
	 */
	public ConnectionState(Object context, int positionIndex)
	{
		this.kind = positionIndex;
		this.owner = context;
	}

	public void sendKey(int key)
	{
		KeyMapper cvt = ((GoToUserInterface) this.owner).controller.keyMapper;
		InputCommand ie = cvt.pendingEvent;
		// modifier key codes are toggled instead of pressed and released
		if (key != 16 && key != 17 && key != 18 && key != 91) {
			// KeyEvent actions 0 and 1 are ACTION_DOWN and ACTION_UP. For example, key 65 goes
			// down and then up, and releaseModifiers then clears any modifier that was toggled on.
			cvt.onKeyDown(key, new KeyEvent(0, key));
			cvt.onKeyUp(key, new KeyEvent(1, key));
			cvt.releaseModifiers();
		} else {
			cvt.sendToggleKey(key);
		}
	}

	/**
	 * Each branch dismisses the current dialog, resumes the session and logs one in-session event.
	 * Only the label differs: kind 3 logs a connection-try disconnect, kind 6 a timeout
	 * disconnect, and any other kind an unsupported-host disconnect.
	 */
	public void disconnectWithMessage()
	{
		switch (this.kind) {
			case 3:
				GoToUserInterface gtui = (GoToUserInterface) this.owner;
				gtui.dialogManager.dismissCurrent();
				InSessionController.getInstance().getClass();
				InSessionController.resumeSession();
				AnalyticsHelper.getInstance().logEvent(gtui.getContext().getString(R.string.g2p_fir_en_insession),
						gtui.getContext().getString(R.string.g2p_fir_pn_connection_try_disconnect));
				break;
			case 6:
				GoToUserInterface gtui2 = (GoToUserInterface) this.owner;
				gtui2.dialogManager.dismissCurrent();
				InSessionController.getInstance().getClass();
				InSessionController.resumeSession();
				AnalyticsHelper.getInstance().logEvent(gtui2.getContext().getString(R.string.g2p_fir_en_insession),
						gtui2.getContext().getString(R.string.g2p_fir_pn_timeout_disconnect));
				break;
			default:
				GoToUserInterface gtui3 = (GoToUserInterface) this.owner;
				gtui3.dialogManager.dismissCurrent();
				InSessionController.getInstance().getClass();
				InSessionController.resumeSession();
				AnalyticsHelper.getInstance().logEvent(gtui3.getContext().getString(R.string.g2p_fir_en_insession),
						gtui3.getContext().getString(R.string.g2p_fir_pn_unsupported_host_disconnect));
		}
	}

	/**
	 * A detached pen selects mouse mode 2. When the pen is attached, the mode is 1 if the mouse
	 * should be shown and 4 otherwise.
	 */
	@Override
	public void onSPenDetached(boolean detached)
	{
		GoToUserInterface gtui = (GoToUserInterface) this.owner;
		if (detached) {
			int defaultIdx = GoToUserInterface.defaultIndex;
			gtui.setMouseMode(2);
		} else if (CommonUtils.shouldShowMouse()) {
			int defaultIdx2 = GoToUserInterface.defaultIndex;
			gtui.setMouseMode(1);
		} else {
			int defaultIdx3 = GoToUserInterface.defaultIndex;
			gtui.setMouseMode(4);
		}
	}

	@Override
	public String toString()
	{
		// Only kind 12 instances return their owner cast to String; all others use the default
		// Object text.
		return this.kind != 12 ? super.toString() : (String) this.owner;
	}
}
