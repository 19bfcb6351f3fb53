/*
 * Copies the email or password field's text into the LoginController after every edit, then
 * refreshes its controls with code 10 for email or 11 for password.
 */
package app.common;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher
implements TextWatcher {
    public final int ordinal;
    public final LoginController result;

    public SearchTextWatcher(LoginController loginController, int n) {
        this.ordinal = n;
        this.result = loginController;
    }

    private final void ignoreTextChange(int start, int before, int count, CharSequence text) {}

    private final void ignoreTextInsert(int start, int before, int count, CharSequence text) {}

    private final void ignoreTextRemove(int start, int before, int count, CharSequence text) {}

    private final void ignoreTextReplace(int start, int before, int count, CharSequence text) {}

    // Ordinal 0 watches the e-mail field, any other the password field.
    @Override
    public final void afterTextChanged(Editable editable) {
        int n = this.ordinal;
        LoginController loginController = this.result;
        // Any ordinal other than 0 takes the default branch, which returns early after the
        // password update; ordinal 0 leaves the switch and updates the email.
        switch (n) {
            default: {
                // The text is read from the controller's field rather than from the Editable
                // argument.
                loginController.password = loginController.passwordEdit.getText().toString();
                loginController.updateControls(11);
                return;
            }
            case 0: 
        }
        loginController.email = loginController.emailEdit.getText().toString();
        loginController.updateControls(10);
    }

    /**
     * Only the final text matters, so the notifications before and during a change are left empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }
}
