/*
 * Full-screen dialog that collects a code split across six masked one-line fields, each limited to
 * four upper-case characters. Shared state lives in OtpController: the context, initial texts,
 * layout choice and the last focused field. onCreate picks a layout, wires one shared
 * editor-action listener, text watcher and focus tracker to every field, then fills default texts
 * and restores focus. The text watcher enables OK once all six fields hold text, and the Done
 * action submits through the controller. Cancelling notifies the controller before the dialog
 * closes.
 */
package app.auth.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger2;
import app.ui2.BiometricCompatUtils;
import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.InputHelper;

public final class OtpDialog extends Dialog {

    public final OtpController controller;

    /**
     * Scans fields in order and stops at the first empty one, so the result is true only if the
     * scan reached the end. For example, lengths 4,4,0,4,4,4 stop at index 2 and give false. An
     * empty array gives true.
     */
    public static boolean areAllFilled(OtpDialog outer, EditText[] editTexts) {
        int i = 0;

        while (i < editTexts.length && editTexts[i].getText().toString().length() != 0) {
            i++;
        }

        return i == editTexts.length;
    }

    public OtpDialog(OtpController controller, Context context) {
        super(context, android.R.style.Theme_DeviceDefault);
        this.controller = controller;
        // The controller keeps this context, and OtpTextWatcher later uses controller.context to
        // resolve button colors.
        controller.context = context;

    }

    @Override
    public void cancel() {
        // The controller is told before super.cancel dismisses the dialog.
        controller.onCancel();
        super.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OtpController dialog = controller;
        // Read before the layout is built; every entry must be non-null, because each entry's
        // isEmpty is called below.
        String[] defaultText = dialog.initialTexts;
        super.onCreate(savedInstanceState);
        Logger2.debug("OTPDlg:Displaying OTP screen");
        InputHelper.resetToDefaultLocale();
        if (RallaRoApplication.instance.largeScreen) {
            setContentView(R.layout.otpdialog_tablet);
        } else {
            setContentView(R.layout.otpdialog_phone);
        }

        BiometricCompatUtils.setupDialogAccessibility(this);
        getWindow().getAttributes().windowAnimations = R.style.ScreenAnimation;
        getWindow().setSoftInputMode(5);
        // These params come from whichever layout was just set. A fixed size larger than the
        // screen, such as a width of 900 on an 800-pixel screen, switches to the phone layout.
        // MATCH_PARENT and WRAP_CONTENT are negative, so they never trigger the switch.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) ((LinearLayout) findViewById(R.ViewIds.otpdialogParentLayout)).getLayoutParams();
        int screenWidth = RallaRoApplication.instance.getScreenWidth();
        WindowManager wm = (WindowManager) RallaRoApplication.instance.getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // fall back to the phone layout when the dialog does not fit the screen
        if (screenWidth < layoutParams.width || screenHeight < layoutParams.height) {
            setContentView(R.layout.otpdialog_phone);
            // This is also set when the phone layout was already in use but its fixed size did not
            // fit.
            controller.usePhoneLayout = true;
        }

        // Every findViewById from here on must follow the fallback above, so that views resolve
        // against the final content view.
        RelativeLayout okButton = findViewById(R.ViewIds.OTPOkButton);
        // Stays disabled until OtpTextWatcher sees all six fields filled.
        okButton.setEnabled(false);
        okButton.setOnClickListener(controller.okClickListener);
        // One filter array is shared by all fields: input is upper-cased and then cut to four
        // characters, so "ab12c" becomes "AB12".
        InputFilter[] filterArray = new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(4)};
        EditText[] editTexts = new EditText[OtpDialog.NumFields];
        EditText tv = findViewById(R.ViewIds.edit1);
        editTexts[0] = tv;
        tv.setFilters(filterArray);
        tv.setMaxLines(1);
        tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText tv2 = findViewById(R.ViewIds.edit2);
        editTexts[1] = tv2;
        tv2.setFilters(filterArray);
        tv2.setMaxLines(1);
        tv2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText tv3 = findViewById(R.ViewIds.edit3);
        editTexts[2] = tv3;
        tv3.setFilters(filterArray);
        tv3.setMaxLines(1);
        tv3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText tv4 = findViewById(R.ViewIds.edit4);
        editTexts[3] = tv4;
        tv4.setFilters(filterArray);
        tv4.setMaxLines(1);
        tv4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText tv5 = findViewById(R.ViewIds.edit5);
        editTexts[4] = tv5;
        tv5.setFilters(filterArray);
        tv5.setMaxLines(1);
        tv5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText tv6 = findViewById(R.ViewIds.edit6);
        editTexts[5] = tv6;
        tv6.setFilters(filterArray);
        tv6.setMaxLines(1);
        tv6.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // A single listener instance serves every field and checks the whole array, not only the
        // field that fired.
        TextView.OnEditorActionListener editorActionListener = new OtpEditorActionListener(this, editTexts);

        int i;
        for (i = 0; i < OtpDialog.NumFields; ++i) {
            final TextView textView = editTexts[i];
            textView.setOnEditorActionListener(editorActionListener);
        }
        // The watcher is attached before the default texts below, so prefilled values also pass
        // through onTextChanged and can enable OK at once.
        OtpTextWatcher textWatcher = new OtpTextWatcher(this, editTexts);


        for (i = 0; i < OtpDialog.NumFields; ++i) {
            final TextView textView = editTexts[i];

            textView.addTextChangedListener(textWatcher);
        }

        View.OnFocusChangeListener focusChangeListener = new FocusTracker(this);

        for (i = 0; i < OtpDialog.NumFields; ++i) {
            final TextView textView = editTexts[i];
            textView.setOnFocusChangeListener(focusChangeListener);
        }

        controller.focusField(0);
        Dialog dc = controller.dialog;
        if (dc != null) {
            dc.setTitle(R.string.otp);
        }


        // Stops at whichever ends first, the defaults or the six fields; empty entries are
        // skipped. setText also runs the filters, so defaults are upper-cased and truncated to
        // four characters.
        for (i = 0; i < defaultText.length && i < 6; ++i) {
            if (!defaultText[i].isEmpty()) {
                editTexts[i].setText(defaultText[i]);
            }
        }
        // FocusTracker has been updating focusedEdit as fields gained focus, so this restores the
        // last recorded field.
        View focusedView = controller.focusedEdit;
        if (focusedView != null) {
            focusedView.requestFocus();
        }
    }

    /**
     * The editTexts arrays are sized by this count and the listener loops run over it, so the
     * layouts must provide edit1 to edit6.
     */
    private static final int NumFields = 6;



}
