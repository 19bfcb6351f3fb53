package app.lock;

import com.rallaro.polaris.biometrics.UnlockActivity;

// kind 0: UnlockActivity.stepBack2(arg == 13); the other kinds do nothing
public final class UnlockActionRunnable implements Runnable {
    public final Object target;
    public final int mode;
    public final int arg;

    /**
     * For kind 0 the target must be an UnlockActivity, or run() throws ClassCastException.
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
            default:
                // Kinds 1 to 3 were library internals (a view state target, Pendo, the side
                // sheet) that nothing in the app starts; they do nothing here.
                break;
        }
    }
}
