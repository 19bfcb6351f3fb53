/*
 * Counts down an inactivity warning once per second. Each tick rewrites the owning SessionDialog's
 * message with the whole seconds left, and the message becomes the expiry text when time runs out.
 */
package dorverex;

import android.content.Context;
import android.os.CountDownTimer;

import com.rallaro.R;

import java.text.MessageFormat;

public final class InactivityCountdownTimer extends CountDownTimer
{
	public final Context context;
	public final String label;
	public final SessionDialog sessionDialog;

	public InactivityCountdownTimer(SessionDialog sessionDialog, long millisInFuture, Context context, String label)
	{
		super(millisInFuture, 1000L);
		this.sessionDialog = sessionDialog;
		this.context = context;
		this.label = label;
	}

	@Override
	public void onFinish()
	{
		// SessionDialog creates the dialog before it starts this timer, so the dialog is never
		// null here.
		this.sessionDialog.dialog.setMessage(this.context.getString(R.string.time_Expired));
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		String pattern = this.context.getString(R.string.inactivity_Text);
		// Integer division truncates: 29,400 ms left shows as 29. The label and the seconds fill
		// the pattern's arguments 0 and 1.
		Object[] args = new Object[]{this.label, millisUntilFinished / 1000};
		String message = MessageFormat.format(pattern, args);
		this.sessionDialog.dialog.setMessage(message);
	}
}
