/*
 * Editor-action listener shared by the six OTP fields that submits through the controller when the
 * keyboard's action key is pressed with every field filled.
 */
package app.auth.ui;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

// OnEditorActionListener answering to editor actions
public final class OtpEditorActionListener implements TextView.OnEditorActionListener {

     public final EditText[] editTexts;
     public final OtpDialog dialog;
     public OtpEditorActionListener(OtpDialog outer,EditText[] editTexts) {
        this.dialog = outer;
        this.editTexts = editTexts;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only action 6 (Done) is consumed. When any field is still empty, it is consumed without
        // submitting. Input is collected before submit runs.
        if (actionId == 6) {
            if (OtpDialog.areAllFilled(dialog, editTexts)) {
                dialog.controller.collectInput();
                dialog.controller.submit();
            }

            return true;
        } else {
            return false;
        }
    }


}
