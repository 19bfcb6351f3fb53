/*
 * Click listener that stores an integer mode; onClick reads that mode and does nothing else.
 */
package app.ui;

import android.view.View;

public final class PressClickListener implements View.OnClickListener {

    public final int mode;

    public PressClickListener(int i) {
        this.mode = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
    }

    private final void onPress(View view) {
    }

    private final void onRelease(View view) {
    }
}
