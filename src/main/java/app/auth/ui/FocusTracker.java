/*
 * Focus listener shared by all six OTP fields that writes whichever field gains focus into the
 * controller; focus loss and non-EditText views change nothing, so the last focused field stays
 * recorded.
 */
package app.auth.ui;

import android.view.View;
import android.widget.EditText;

// remembers the last EditText that gained focus
public final class FocusTracker implements View.OnFocusChangeListener {

    public final OtpDialog dialog;
    public FocusTracker(OtpDialog outer) {
        this.dialog = outer;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v instanceof EditText) {
            dialog.controller.focusedEdit = (EditText) v;
        }

    }

}
