package app.lock;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.rallaro.polaris.biometrics.UnlockActivity;
import widget.StateTarget;

// kind 0: UnlockActivity.stepBack2(arg == 13), 1: StateTarget.applyState(arg), 2: pendo e_2.k(target, arg),
// otherwise: SideSheetBehavior.z(view, arg, false)
public final class UnlockActionRunnable implements Runnable {
    public final Object target;
    public final int mode;
    public final int arg;

    /**
     * The target must be the type its kind expects (UnlockActivity, StateTarget, e_2 or
     * SideSheetBehavior), or run() throws ClassCastException.
     */
    public UnlockActionRunnable(Object target, int arg, int kind) {
        this.mode = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        int state = this.mode;
        int ev = this.arg;
        switch (state) {
            case 0: {
                UnlockActivity ua = (UnlockActivity) this.target;
                int defaultMode = UnlockActivity.DEFAULT_MODE;
                // Only arg 13 passes true; any other value passes false.
                ua.stepBack2(ev == 13);
                break;
            }
            case 1: {
                ((StateTarget) this.target).applyState(ev);
                break;
            }
            case 2: {
                sdk.pendo.io.b8.e_2.k((sdk.pendo.io.b8.e_2) this.target, ev);
                break;
            }
            default: {
                SideSheetBehavior sheetBehavior = (SideSheetBehavior) this.target;
                // When E0.get() returns null, nothing happens.
                View page = (View) sheetBehavior.E0.get();
                if (page != null) {
                    sheetBehavior.z(page, ev, false);
                }
                break;
            }
        }
    }
}
