/*
 * Click handler that cancels its dialog rather than dismissing it, so the dialog's cancel listener
 * runs as it would for Back.
 */
package dorverex;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
	public final Dialog dialog;

	public DismissClickListener(Dialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		this.dialog.cancel();
	}
}
