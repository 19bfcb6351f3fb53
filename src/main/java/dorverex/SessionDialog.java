/*
 * Builds one of six warning AlertDialogs for a remote session; the constructor signature chooses
 * which one, and the kind it records is used by getType and DialogManager. Every button and the
 * cancel action get a DialogClickListener or DialogCancelListener, whose kind number picks the
 * action and whose ConnectionState gives access to the viewer. Primary takes the positive button,
 * and secondary takes the negative button and cancel, except on the inactivity warning, where
 * cancel uses primary. The inactivity-warning constructor also starts a countdown that rewrites
 * the message until the dialog is dismissed.
 */
package dorverex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rallaro.R;

import java.text.MessageFormat;

// kind encoding - 0: eConfirmDisconnect, 1: eDisconnected, 2: eInactivityTimeout,
//       3: eInactivityWarning, 4: eUnsupportedCompressionType, otherwise: eViewerConnnectionTryAgain
public final class SessionDialog
{
	public final Context context;
	public AlertDialog dialog;
	public final int kind;

	// eUnsupportedCompressionType (String compression)
	public SessionDialog(Context context, String compression, ConnectionState owner)
	{
		this.kind = 4;
		this.dialog = null;
		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.update_preferences));
		builder.setIcon(R.drawable.warning);
		String msg = MessageFormat.format(context.getString(R.string.unsupportedCompressionMessage), compression);
		builder.setMessage(msg);
		// Close (click kind 7) and cancel (kind 4) both call disconnectWithMessage on the owner,
		// so they behave the same.
		builder.setPositiveButton(context.getString(R.string.close_Button), new DialogClickListener(owner, 7));
		builder.setOnCancelListener(new DialogCancelListener(owner, 4));
		this.dialog = builder.create();
	}

	// eDisconnected (String message, String title)
	public SessionDialog(Context context, String message, String title, ConnectionState owner)
	{
		this.kind = 1;
		this.dialog = null;
		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.warning);
		// Close (click kind 2) and cancel (kind 1) both dismiss and resume the session without
		// logging an event.
		builder.setPositiveButton(context.getString(R.string.close_Button), new DialogClickListener(owner, 2));
		builder.setOnCancelListener(new DialogCancelListener(owner, 1));
		this.dialog = builder.create();
	}

	// eInactivityTimeout with reconnect/close (String msg, ConnectionState primary, ConnectionState secondary, byte flags)
	public SessionDialog(Context context, String message, ConnectionState primary, ConnectionState secondary, byte flags)
	{
		this.kind = 2;
		this.dialog = null;
		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.disconnected_Text));
		builder.setMessage(message);
		builder.setIcon(R.drawable.warning);
		// Reconnect (kind 3) dismisses and restarts the session. Close (4) and cancel (2) both run
		// disconnectWithMessage on secondary.
		builder.setPositiveButton(context.getString(R.string.reconnect_Button), new DialogClickListener(primary, 3));
		builder.setNegativeButton(context.getString(R.string.close_Button), new DialogClickListener(secondary, 4));
		builder.setOnCancelListener(new DialogCancelListener(secondary, 2));
		this.dialog = builder.create();
	}

	// eViewerConnnectionTryAgain (ConnectionState primary, ConnectionState secondary)
	public SessionDialog(Context context, ConnectionState primary, ConnectionState secondary)
	{
		this.kind = 5;
		this.dialog = null;
		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.connection_Lost));
		builder.setMessage(context.getString(R.string.network_error));
		builder.setIcon(R.drawable.warning);
		// Try Again (8) only dismisses. Disconnect (9) and cancel (5) both reach the default
		// branches, which call disconnectWithMessage.
		builder.setPositiveButton(context.getString(R.string.try_Again), new DialogClickListener(primary, 8));
		builder.setNegativeButton(context.getString(R.string.disconnect_Button), new DialogClickListener(secondary, 9));
		builder.setOnCancelListener(new DialogCancelListener(secondary, 5));
		this.dialog = builder.create();
	}

	// eInactivityWarning (String name, int timeoutSeconds, ConnectionState primary, ConnectionState secondary)
	public SessionDialog(Context context, String name, int timeoutSeconds, ConnectionState primary, ConnectionState secondary)
	{
		this.kind = 3;
		this.dialog = null;
		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.inactivity_Warning));
		builder.setIcon(R.drawable.warning);
		// The first text uses the full timeout, for example 30 seconds; the timer then overwrites
		// it every second with the time left.
		String msg = MessageFormat.format(context.getString(R.string.inactivity_Text), name, timeoutSeconds);
		builder.setMessage(msg);
		builder.setPositiveButton(context.getString(R.string.keep_Active), new DialogClickListener(primary, 5));
		builder.setNegativeButton(context.getString(R.string.disconnect_Button), new DialogClickListener(secondary, 6));
		// Cancel uses primary with kind 3, which dismisses and resets inactivity in the same way
		// as Keep Active (click kind 5).
		builder.setOnCancelListener(new DialogCancelListener(primary, 3));
		this.dialog = builder.create();
		// Multiplying by 1000L turns the seconds into long milliseconds, avoiding int overflow;
		// for example, 30 gives 30000.
		final InactivityCountdownTimer timer = new InactivityCountdownTimer(this, timeoutSeconds * 1000L, context, name);
		// Button presses and cancel both end in a dismiss, so every normal close stops the ticks
		// from writing to a closed dialog.
		this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				timer.cancel();
			}
		});
		// The countdown starts at construction, not when show is called, so a dialog held while
		// pending counts down without being seen.
		timer.start();
	}

	// eConfirmDisconnect (String name, ConnectionState primary, ConnectionState secondary)
	public SessionDialog(Context context, String name, ConnectionState primary, ConnectionState secondary)
	{
		this.kind = 0;
		this.dialog = null;
		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.end_Session));
		String msg = MessageFormat.format(context.getString(R.string.confirmDisconnectMessage), name);
		builder.setMessage(msg);
		builder.setIcon(R.drawable.warning);
		// Yes (kind 0) dismisses, resumes the session and logs a user-initiated disconnect. No (1)
		// and cancel (0) only dismiss.
		builder.setPositiveButton(context.getString(R.string.yes_Button), new DialogClickListener(primary, 0));
		builder.setNegativeButton(context.getString(R.string.no_Button), new DialogClickListener(secondary, 1));
		builder.setOnCancelListener(new DialogCancelListener(secondary, 0));
		this.dialog = builder.create();
	}

	/**
	 * Any kind outside 0 to 4, such as 5, maps to eViewerConnnectionTryAgain.
	 */
	public DialogType getType()
	{
		switch (this.kind) {
			case 0:
				return DialogType.eConfirmDisconnect;      // 5
			case 1:
				return DialogType.eDisconnected;           // 4
			case 2:
				return DialogType.eInactivityTimeout;      // 3
			case 3:
				return DialogType.eInactivityWarning;      // 2
			case 4:
				return DialogType.eUnsupportedCompressionType; // 1
			default:
				return DialogType.eViewerConnnectionTryAgain;  // 0
		}
	}

	/**
	 * Every kind is shown the same way; the null check covers a dialog field that has been
	 * cleared.
	 */
	public void show()
	{
		switch (this.kind) {
			case 0:
				if (this.dialog != null) {
					this.dialog.show();
				}
				break;
			case 1:
				if (this.dialog != null) {
					this.dialog.show();
				}
				break;
			case 2:
				if (this.dialog != null) {
					this.dialog.show();
				}
				break;
			case 3:
				if (this.dialog != null) {
					this.dialog.show();
				}
				break;
			case 4:
				if (this.dialog != null) {
					this.dialog.show();
				}
				break;
			default:
				if (this.dialog != null) {
					this.dialog.show();
				}
				break;
		}
	}
}
