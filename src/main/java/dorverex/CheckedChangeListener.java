/*
 * Saves the gesture-help preference whenever a toggle changes; every kind, including 0, takes the
 * same branch, so the checked state goes straight to CommonUtils.
 */
package dorverex;

import android.widget.CompoundButton;

import com.rallaro.utils.CommonUtils;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	public final int kind;

	public CheckedChangeListener(int mode)
	{
		this.kind = mode;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int state = this.kind;
		switch (state) {
			case 0:
			default: {
				CommonUtils.setShowGestureHelp(isChecked);
				break;
			}
		}
	}
}
