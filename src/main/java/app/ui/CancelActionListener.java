/*
 * Handles a dialog being cancelled; the stored target is cast to a type chosen by the mode. Mode 1
 * treats it as a MyComputersFragment, and the default branch treats it as a DontKeepActivity.
 * Modes 0 and 2 never touch the target. A target that does not match its mode throws
 * ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;

import app.ui2.BiometricCompatUtils;
import com.rallaro.utils.CommonUtils;
import com.rallaro.views.DontKeepActivity;
import com.rallaro.views.MyComputersFragment;
import app.common.PaintState;

public final class CancelActionListener implements DialogInterface.OnCancelListener {

    public final int mode;
    public final Object target;

    public CancelActionListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                MyComputersFragment myComputersFragment = (MyComputersFragment) this.target;
                myComputersFragment.loading = false;
                // Mode 1 accepts a null dialog; the loading flag and paint state are reset either
                // way.
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                PaintState.resetState(Boolean.FALSE);
                return;
            case 2:
                CommonUtils.setPasswordSaved(false);
                return;
            default:
                dialogInterface.dismiss();
                // The static builder is cleared before the activity finishes.
                BiometricCompatUtils.dialogBuilder = null;
                ((DontKeepActivity) this.target).finish();
                return;
        }
    }
}
