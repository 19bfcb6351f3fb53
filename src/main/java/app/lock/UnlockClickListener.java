/*
 * Handles a button press on a dialog raised by UnlockActivity, with the behaviour fixed by the
 * kind given at construction. Both paths can stamp the activity's ForegroundWatcher with the
 * current wall-clock time before the unlock flow ends or continues, so lastCheckTime holds the
 * moment the alert was answered.
 */
package app.lock;

import android.content.DialogInterface;

import app.logging.LogHelper;
import com.rallaro.polaris.biometrics.UnlockActivity;

// kind 0: records the root alert time and logs out, or finishes without logout;
// any other kind: records the root alert time, then checks the biometric setup or finishes
public final class UnlockClickListener implements DialogInterface.OnClickListener {
    public final UnlockActivity activity;
    public final int mode;

    public UnlockClickListener(UnlockActivity owner, int kind) {
        this.mode = kind;
        this.activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int state = this.mode;
        UnlockActivity ua = this.activity;
        switch (state) {
            case 0: {
                if (ua.offerLogout) {
                    ForegroundWatcher fw = ua.getForegroundWatcher();
                    LogHelper.debug("ForegroundWatcher", "Recording root alert time.");
                    // The time is written before forceLogoutOrFinish, so it is already recorded
                    // when that call runs.
                    fw.lastCheckTime = System.currentTimeMillis();
                    ua.forceLogoutOrFinish();
                } else {
                    ua.finishWithoutLogout();
                }
                break;
            }
            default: {
                int defaultMode = UnlockActivity.DEFAULT_MODE;
                ForegroundWatcher fw2 = ua.getForegroundWatcher();
                LogHelper.debug("ForegroundWatcher", "Recording root alert time.");
                fw2.lastCheckTime = System.currentTimeMillis();
                // With biometrics enabled the flow goes on to the setup check; otherwise the
                // activity finishes directly, without the logout branch that kind 0 can take.
                if (ua.biometrics) {
                    ua.checkBiometricSetup();
                } else {
                    ua.finish();
                }
                break;
            }
        }
    }
}
