/*
 * Drives one input dialog for two kinds of credential: mode 0 is the access-code dialog backed by
 * AccessCodeInputDlg, and any other mode is the RADIUS password dialog backed by RadiusInputDlg.
 * The typed value lands in enteredText on confirm or submit, and getText hands it to the auth
 * flow. onConfirm closes the step, while onSubmit swaps in a fresh dialog and then calls
 * onStepResult, which shows progress and advances or aborts. onButtonResult resets fields only
 * after the base class accepts a button code.
 */
package app.auth.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.AnalyticsHelper;
import com.rallaro.utils.CommonUtils;
import app.auth.AuthStep;

//access code input dialog
// also used for radius auth input dialog
public final class AccessCodeInput extends AuthStep
{
    /**
     * Fixed at construction and read by every overridden method: 0 means access code, and any
     * other value means RADIUS.
     */
    public final int mode;

    public RelativeLayout layout;
    public EditText editField;
    public TextView label;
    public String enteredText;
    /**
     * Set only by mode 0 onSubmit, yet in RADIUS mode onButtonResult copies it into the username
     * view, so there it holds whatever some other code stored in this public field.
     */
    public String enteredCode;

    public Context context;
    public View.OnClickListener okListener;

    public AccessCodeInput(int mode)
    {
        super();
        this.mode=mode;
    }

    @Override
    public final String getText()
    {
        // Both modes return enteredText. onConfirm and onSubmit (either mode) fill it.
        switch (mode) {
            case 0:
                return enteredText;
            default:
                return enteredText;
        }
    }

    @Override
    public final void onConfirm()
    {
        switch (mode) {
            case 0:
                // Acts only while the dialog's OK button is enabled, so a disabled button makes
                // confirm do nothing.
                if (dialog.findViewById(R.id.OkButton).isEnabled()) {
                    if (dialog != null) {
                        AccessCodeInputDlg dialog = (AccessCodeInputDlg) this.dialog;
                        AccessCodeInput owner = dialog.owner;
                        EditText ed = (EditText) owner.editField;
                        owner.enteredText = ed.getText().toString();
                    }
                    // The step is closed only after the text is captured, so getText sees the new
                    // value.
                    closeStep();
                }
                break;
            default:
                if (dialog.findViewById(R.id.OkButton).isEnabled()) {
                    if (dialog != null) {
                        RadiusInputDlg dialog = (RadiusInputDlg) this.dialog;
                        // The RADIUS password is read from the radiuspwd view of the dialog, not
                        // from editField.
                        EditText ed = (EditText) dialog.findViewById(R.id.radiuspwd);
                        dialog.owner.enteredText = ed.getText().toString();
                    }
                    closeStep();
                }
                break;
        }
    }

    @Override
    public final void onSubmit()
    {
        switch (mode) {
            case 0:
                // Submit acts only on large screens; on other screens the call does nothing.
                if (RallaRoApplication.instance.largeScreen) {
                    enteredCode = editField.getText().toString();
                    enteredText = enteredCode;
                    // The old dialog is dismissed and a new one built for this step replaces it
                    // before onStepResult runs, so later uses of dialog see the new instance.
                    dialog.dismiss();
                    dialog = null;
                    AccessCodeInputDlg rad =  new AccessCodeInputDlg(this, context);
                    dialog = rad;
                    this.onStepResult(true);
                }
                break;
            default:
                if (RallaRoApplication.instance.largeScreen) {
                    // Mode 0 keeps the typed value in enteredCode and enteredText, while this mode
                    // keeps it in enteredText.
                    enteredText = editField.getText().toString();
                    dialog.dismiss();
                    dialog = null;
                    RadiusInputDlg rad = new RadiusInputDlg(this, context);
                    dialog = rad;
                    this.onStepResult(true);
                }
                break;
        }
    }


    @Override
    public void setHeader(String title)
    {
        switch (mode) {
            case 0:
                // A null title leaves the header text unchanged.
                if (title != null) {
                    TextView header = (TextView) this.dialog.findViewById(R.id.ScreenHeader);
                    if (header != null)
                        header.setText(title);
                }
                break;
            default:
                super.setHeader(title);
                break;
        }
    }

    @Override
    public final void updateTitle(String title)
    {
        switch (mode) {
            case 0:
                // The title comes from string resources; the argument is ignored in both modes.
                if (this.dialog != null)
                    this.dialog.setTitle(context.getResources().getString(R.string.access_code));
                break;

            default:
                if (this.dialog != null)
                    this.dialog.setTitle(context.getResources().getString(R.string.radius));
                break;
        }
    }

    @Override
    public final void onStepResult(boolean cont)
    {
        switch (mode) {
            case 0:
                if (cont)
                {
                    // Only the access-code path stops the host timer before showing progress and
                    // advancing; a false result aborts the step instead.
                    InSessionController.getInstance().cancelHostTimer();
                    showProgress();
                    advance();
                    AnalyticsHelper.getInstance().logEvent(context.getString(R.string.g2p_fir_en_authentication), context.getString(R.string.g2p_fir_pn_access_code));
                }
                else
                {
                    abortStep();
                }
                break;

            default:
                if (cont)
                {
                    showProgress();
                    advance();
                    AnalyticsHelper.getInstance().logEvent(context.getString(R.string.g2p_fir_en_authentication), context.getString(R.string.g2p_fir_pn_radius));
                }
                else
                {
                    abortStep();
                }
                break;
        }
    }

    @Override
    public final boolean onButtonResult(int click)
    {
        boolean rc;

        switch (mode) {
            case 0:
                // The base class decides whether the button code is handled; when it is not,
                // nothing here changes and false is returned.
                if (!super.onButtonResult(click)) {
                    rc=false;
                } else {
                    if (click == 0 || click == 4) {
                        setHeader(headerText);
                    }
                    if (click == 0) {
                        // Button code 0 pre-fills the field from the DEBUG_ACCESS_CODE preference,
                        // or with an empty string when that preference is unset.
                        String debugCode = CommonUtils.prefs.getString("DEBUG_ACCESS_CODE", "");
                        AccessCodeInputDlg dialog1 = (AccessCodeInputDlg) dialog;
                        dialog1.owner.editField.setText(debugCode);
                    } else if (click == 4) {
                        if (this.dialog != null) {
                            AccessCodeInputDlg dialog1 = (AccessCodeInputDlg) this.dialog;
                            AccessCodeInput owner = dialog1.owner;
                            EditText ed = (EditText) owner.editField;
                            ed.setText("");
                            // Button code 4 clears the field and shows the owner's errorText on
                            // it.
                            ed.setError(owner.errorText);
                        }
                    }

                    rc=true;
                }
                break;
            default:
                if (!super.onButtonResult(click)) {
                    rc=false;
                } else {
                    // Codes 0 and 4 clear the password, and codes 0 and 1001 put enteredCode in
                    // the username view, so code 0 does both.
                    if (click == 0 || click == 4) {
                        if (this.dialog != null) {
                            RadiusInputDlg dialog = (RadiusInputDlg) this.dialog;
                            EditText pwd = (EditText) dialog.findViewById(R.id.radiuspwd);
                            pwd.setText("");
                        }
                    }
                    if (click == 0 || click == 1001) {
                        if (this.dialog != null) {
                            RadiusInputDlg dialog = (RadiusInputDlg) this.dialog;
                            TextView name = (TextView) dialog.findViewById(R.id.username);
                            name.setText(dialog.owner.enteredCode);
                        }
                    }
                    rc=true;
                }
                break;
        }

        return rc;
    }
}
