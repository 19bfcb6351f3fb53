/*
 * Tracks the single session dialog on display and decides how to present a new one. showDialog
 * first closes the previous dialog and then stores the new one. It shows the dialog directly
 * unless pending is set; in that case it posts a notification titled by the dialog's kind, and
 * tapping it opens RallaRoActivity. dismissCurrent closes a dialog only while its activity is
 * still alive, and it clears the stored reference in every case.
 */
package dorverex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import app.util.HelperUtils;
import com.rallaro.R;
import com.rallaro.views.RallaRoActivity;

import androidx.core.app.NotificationCompat;

public final class DialogManager
{
	/**
	 * The dialog last passed to showDialog, or null after dismissCurrent.
	 */
	public SessionDialog currentDialog;
	/**
	 * Read only by showDialog: when true, the dialog is stored but not shown, and a notification
	 * is posted in its place.
	 */
	public boolean pending;
	public final Context context;

	public DialogManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Every kind takes the same steps, so the switch does not change the outcome.
	 */
	public void dismissCurrent()
	{
		if (this.currentDialog != null) {
			switch (this.currentDialog.kind) {
				case 0:
					if (this.currentDialog.dialog != null) {
						Context ctx = this.currentDialog.dialog.getContext();
						// Only one level of wrapping is removed, so the Activity must be the
						// direct base context. Otherwise shouldDismiss is false and the dialog is
						// left open; if the context is not a ContextWrapper at all, this cast
						// throws.
						Context base = ((ContextWrapper) ctx).getBaseContext();
						boolean shouldDismiss = (base instanceof Activity) && !((Activity) base).isFinishing()
								&& !((Activity) base).isDestroyed();
						if (shouldDismiss) {
							this.currentDialog.dialog.dismiss();
						}
					}
					break;
				case 1:
					if (this.currentDialog.dialog != null) {
						Context ctx = this.currentDialog.dialog.getContext();
						Context base = ((ContextWrapper) ctx).getBaseContext();
						boolean shouldDismiss = (base instanceof Activity) && !((Activity) base).isFinishing()
								&& !((Activity) base).isDestroyed();
						if (shouldDismiss) {
							this.currentDialog.dialog.dismiss();
						}
					}
					break;
				case 2:
					if (this.currentDialog.dialog != null) {
						Context ctx = this.currentDialog.dialog.getContext();
						Context base = ((ContextWrapper) ctx).getBaseContext();
						boolean shouldDismiss = (base instanceof Activity) && !((Activity) base).isFinishing()
								&& !((Activity) base).isDestroyed();
						if (shouldDismiss) {
							this.currentDialog.dialog.dismiss();
						}
					}
					break;
				case 3:
					if (this.currentDialog.dialog != null) {
						Context ctx = this.currentDialog.dialog.getContext();
						Context base = ((ContextWrapper) ctx).getBaseContext();
						boolean shouldDismiss = (base instanceof Activity) && !((Activity) base).isFinishing()
								&& !((Activity) base).isDestroyed();
						if (shouldDismiss) {
							this.currentDialog.dialog.dismiss();
						}
					}
					break;
				case 4:
					if (this.currentDialog.dialog != null) {
						Context ctx = this.currentDialog.dialog.getContext();
						Context base = ((ContextWrapper) ctx).getBaseContext();
						boolean shouldDismiss = (base instanceof Activity) && !((Activity) base).isFinishing()
								&& !((Activity) base).isDestroyed();
						if (shouldDismiss) {
							this.currentDialog.dialog.dismiss();
						}
					}
					break;
				default:
					if (this.currentDialog.dialog != null) {
						Context ctx = this.currentDialog.dialog.getContext();
						Context base = ((ContextWrapper) ctx).getBaseContext();
						boolean shouldDismiss = (base instanceof Activity) && !((Activity) base).isFinishing()
								&& !((Activity) base).isDestroyed();
						if (shouldDismiss) {
							this.currentDialog.dialog.dismiss();
						}
					}
					break;
			}
			// The reference is cleared even when nothing was dismissed, so a dialog belonging to a
			// dying activity is dropped rather than tried again.
			this.currentDialog = null;
		}
	}

	/**
	 * Closing the previous dialog first keeps at most one session dialog tracked.
	 */
	public void showDialog(SessionDialog sessionDialog)
	{
		String notificationContent = null;
		this.dismissCurrent();
		this.currentDialog = sessionDialog;
		// In the usual case the dialog appears at once and no notification is posted.
		if (!this.pending) {
			this.currentDialog.show();
			return;
		}
		// The title comes from the kind. For example, kind 3 uses the inactivity warning text,
		// kinds 1 and 2 share the disconnected text, and kind 5 falls through to connection lost.
		switch (this.currentDialog.kind) {
			case 0:
				notificationContent = this.currentDialog.context.getString(R.string.end_Session);
				break;
			case 1:
				notificationContent = this.currentDialog.context.getString(R.string.disconnected_Text);
				break;
			case 2:
				notificationContent = this.currentDialog.context.getString(R.string.disconnected_Text);
				break;
			case 3:
				notificationContent = this.currentDialog.context.getString(R.string.inactivity_Warning);
				break;
			case 4:
				notificationContent = this.currentDialog.context.getString(R.string.update_preferences);
				break;
			default:
				notificationContent = this.currentDialog.context.getString(R.string.connection_Lost);
				break;
		}
		// Tapping the notification opens RallaRoActivity.
		Intent destIntent = new Intent(this.context, RallaRoActivity.class);
		// 67108864 is PendingIntent.FLAG_IMMUTABLE
		PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, destIntent, 67108864);

		// The ticker is the title with a fixed label in front of it.
		String tickerText = HelperUtils.concatTwo("RemoteDesk - ", notificationContent);
		PendingIntent contentIntent = pendingIntent;
		Context ctx3 = this.context;
		String channelId = ctx3.getString(R.string.NOTIFICATION_CHANNEL_RC_SESSION_ID);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx3, channelId);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setTicker(tickerText);
		long now = System.currentTimeMillis();
		builder.setWhen(now);
		// Auto-cancel removes the notification once the user taps it.
		builder.setAutoCancel(true);
		builder.setContentTitle(notificationContent);
		builder.setContentText(null);
		Notification notification = builder.build();
		// "notification" is the value of Context.NOTIFICATION_SERVICE.
		Object systemService = this.context.getSystemService("notification");
		NotificationManager nm = (NotificationManager) systemService;
		// The fixed id 1 means a later pending dialog replaces the earlier notification instead of
		// adding a second one.
		nm.notify(1, notification);
	}
}
