package app.auth;

import android.app.Dialog;
import android.widget.EditText;

/**
 * One page of the authentication dialog: the dialog that shows it and, on an input page, the field
 * the user types the answer into.
 */
public class AuthStep {
    public Dialog dialog;
    public EditText input;

    public String getText() {
        return input != null ? input.getText().toString() : "";
    }

    /** Lays the page out again, e.g. after a rotation. */
    public void refreshLayout() {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().requestLayout();
        }
    }
}
