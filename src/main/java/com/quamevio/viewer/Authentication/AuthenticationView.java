package com.quamevio.viewer.Authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import app.auth.AuthStep;
import app.auth.ui.AuthState;
import app.auth.ui.InputCommand;

/**
 * The authentication dialog over AuthenticatingActivity. Each showPage replaces the page shown:
 * a progress page (no buttons), a text page (OK), or an input page (a field, OK and Cancel). The
 * buttons report to the page's handler as handleResult(contextId, 1 for OK, 0 for Cancel).
 */
public final class AuthenticationView {
    public final Activity activity;
    public String title;
    public String message;
    public String error;
    public String host;
    public String userName;
    public boolean aborted;
    public AuthStep authStep;
    private AlertDialog dialog;

    public AuthenticationView(Activity activity) {
        this.activity = activity;
    }

    public void showPage(final AuthState page, final int contextId, int timeout, final InputCommand handler) {
        final String title = this.title;
        final String text = error != null ? message + "\n\n" + error : message;
        activity.runOnUiThread(() -> {
            if (aborted || activity.isFinishing()) {
                return;
            }
            closeDialog();
            AuthStep step = new AuthStep();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setCancelable(false);
            boolean input = page == AuthState.inputPage || page == AuthState.otpInputPage || page == AuthState.securIdPage;
            if (input) {
                step.input = new EditText(activity);
                step.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(step.input);
                builder.setNegativeButton(android.R.string.cancel, (d, w) -> handler.handleResult(contextId, 0));
            }
            if ((input || page == AuthState.textPage || page == AuthState.textPageCont) && handler != null) {
                builder.setPositiveButton(android.R.string.ok, (d, w) -> handler.handleResult(contextId, 1));
            }
            dialog = builder.create();
            step.dialog = dialog;
            authStep = step;
            dialog.show();
        });
    }

    public void dismiss() {
        activity.runOnUiThread(this::closeDialog);
    }

    /** Ends the dialog for good: later pages are not shown. */
    public void abort() {
        aborted = true;
        dismiss();
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
