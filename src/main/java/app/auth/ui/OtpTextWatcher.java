/*
 * Text watcher shared by the six OTP fields that re-checks every field after each edit. When all
 * are filled, it enables OK, turns its text white and switches the focused field's keyboard action
 * to Done. Otherwise it reverts all three.
 */
package app.auth.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallaro.R;

public final class OtpTextWatcher implements TextWatcher {

    public final RelativeLayout okButton;
    public final TextView okButtonText;
    public final EditText[] editTexts;
    public final OtpDialog dialog;
    public OtpTextWatcher(OtpDialog outer, EditText[] editTexts) {
        this.dialog = outer;
        this.editTexts = editTexts;
        // The views are looked up once here, so the watcher must be built after the dialog's final
        // setContentView, which OtpDialog does after its layout fallback.
        okButton = outer.findViewById(R.ViewIds.OTPOkButton);
        okButtonText = outer.findViewById(R.ViewIds.OTPOkButtonText);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change in any field, so clearing a single character disables OK again.
        if (OtpDialog.areAllFilled(dialog, editTexts)) {
            okButton.setEnabled(true);
            okButtonText.setTextColor(ContextCompat.getColor(dialog.controller.context, R.color.white));
            if (dialog.controller.focusedEdit != null) {
                // Action 6 is the code that OtpEditorActionListener turns into a submit. The
                // keyboard reads IME options only when input starts, hence restartInput.
                dialog.controller.focusedEdit.setImeOptions(6);
                InputMethodManager imm =
                        (InputMethodManager) dialog.controller.focusedEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.restartInput(dialog.controller.focusedEdit);
                }
            }
        } else {
            okButton.setEnabled(false);
            okButtonText.setTextColor(ContextCompat.getColor(dialog.controller.context, R.color.textfield));
            // focusedEdit is null until some field gains focus; in that case only the button state
            // changes.
            if (dialog.controller.focusedEdit != null) {
                // Action 5 restores the non-submitting key, so Done is offered only while every
                // field is filled.
                dialog.controller.focusedEdit.setImeOptions(5);
                InputMethodManager imm =
                        (InputMethodManager) dialog.controller.focusedEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.restartInput(dialog.controller.focusedEdit);
                }
            }
        }

    }

}
