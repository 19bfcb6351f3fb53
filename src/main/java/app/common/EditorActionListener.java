/*
 * Handles keyboard editor actions for three inputs, selected by the ordinal given at construction.
 * Ordinal 0 moves focus from the first login field to the password field. Ordinal 1 starts the
 * login. Any other ordinal resubmits a SearchView's query.
 */
package app.common;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final int ordinal;
    /**
     * For ordinals 0 and 1 this must be a LoginController; for any other ordinal it must be a
     * SearchView, or the cast fails.
     */
    public final Object result;

    public EditorActionListener(Object target, int n) {
        this.ordinal = n;
        this.result = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int n, KeyEvent keyEvent) {
        switch (this.ordinal) {
            case 0: {
                // "Next" action moves focus to the password field.
                boolean bl;
                // The values 5 and 6 are EditorInfo's IME action ids. Returning false lets the
                // system apply its default handling for other actions.
                if (n == 5) {
                    View passwordEdit = ((LoginController) this.result).passwordEdit;
                    if (passwordEdit != null) {
                        passwordEdit.requestFocus();
                    }
                    bl = true;
                } else {
                    bl = false;
                }
                return bl;
            }
            case 1: {
                // "Done" action starts the login.
                boolean bl;
                if (n == 6) {
                    ((LoginController) this.result).login();
                    bl = true;
                } else {
                    bl = false;
                }
                return bl;
            }
            // Every action id is consumed here; setQuery with true submits the current text to the
            // query listener.
            default: {
                ((SearchView) this.result).setQuery(((SearchView) this.result).getQuery(), true);
                return true;
            }
        }
    }
};
