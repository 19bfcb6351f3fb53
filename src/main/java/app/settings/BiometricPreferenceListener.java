/*
 * Links a settings switch for biometric authentication to the flag stored through CommonUtils. For
 * any kind but 0, a click checks the permission and the device's biometric capability, then starts
 * UnlockActivity as a confirmation step that carries the requested switch value. Kind 0 only
 * forces the switch on and opens the fragment's survey intercept. onOperationDone receives an
 * operation's outcome; it is the only method here that changes the stored flag, and it then syncs
 * the switch with that flag.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.rallaro.R;
import com.rallaro.polaris.biometrics.UnlockActivity;
import com.rallaro.polaris.settings.SettingsFragment;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.OperationListener;

/**
 * Handles preference clicks through onPreferenceClick, selected by kind, and the result of an unlock operation
 * through onOperationDone.
 */
public final class BiometricPreferenceListener implements Preference.OnPreferenceClickListener, OperationListener {
    /**
     * 0 selects the force-on path in onPreferenceClick, and any other value selects the biometric
     * path.
     */
    public final int kind;
    public final SwitchPreference preference;
    public final SettingsFragment fragment;

    public BiometricPreferenceListener(SwitchPreference switchPreference, SettingsFragment settingsFragment, int kind) {
        this.kind = kind;
        this.preference = switchPreference;
        this.fragment = settingsFragment;
    }

    /**
     * Kind 2 shares the default branch of onPreferenceClick with every other nonzero kind.
     */
    public BiometricPreferenceListener(SettingsFragment settingsFragment, SwitchPreference switchPreference) {
        this.kind = 2;
        this.fragment = settingsFragment;
        this.preference = switchPreference;
    }

    /**
     * On success the stored flag is inverted rather than copied from the switch, and the switch
     * then mirrors the new stored value. On failure with showError, the switch reverts to the
     * stored value and message is toasted. Failure without showError changes nothing.
     */
    @Override // com.rallaro.utils.OperationListener
    public void onOperationDone(boolean success, boolean showError, String message) {
        SettingsFragment settingsFragment = this.fragment;
        SwitchPreference switchPreference = this.preference;
        Context context = null;
        if (success) {
            boolean wasEnabled = CommonUtils.isBiometricsEnabled();
            CommonUtils.setBiometricsEnabled(!wasEnabled);
            switchPreference.setChecked(CommonUtils.isBiometricsEnabled());
            // wasEnabled picks the message: true means this toggle just turned biometrics off.
            String text = wasEnabled ? "Biometric Authentication disabled successfully." : "Biometric Authentication enabled successfully.";
            Context activity = settingsFragment.getActivity();
            Toast.makeText(activity != null ? activity.getApplicationContext() : context, text, Toast.LENGTH_SHORT).show();
            return;
        }
        if (showError) {
            switchPreference.setChecked(CommonUtils.isBiometricsEnabled());
            Context activity = settingsFragment.getActivity();
            Toast.makeText(activity != null ? activity.getApplicationContext() : context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every path returns false, so the click is never reported as consumed here.
     */
    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preferenceTemp) {
        int i = this.kind;
        SettingsFragment settingsFragment = this.fragment;
        SwitchPreference switchPreference = this.preference;
        switch (i) {
            case 0:
                // Kind 0 ignores the current state and always leaves the switch checked.
                switchPreference.setChecked(true);
                settingsFragment.showQualtricsIntercept();
                return false;
            default:
                // checked is read before any setChecked(false) below, so the unlock screen still receives
                // the value the user asked for.
                boolean checked = switchPreference.isChecked();
                // When the switch reads unchecked, both checks below are skipped and
                // UnlockActivity starts directly with confirmationTargetValue false.
                if (checked) {
                    // A result other than 0 (PERMISSION_GRANTED) means the permission is missing.
                    // The request is started and the switch is unchecked, but execution still
                    // continues to the capability check.
                    if (ContextCompat.checkSelfPermission(settingsFragment.requireContext(), "android.permission.USE_BIOMETRIC") != 0) {
                        FragmentActivity activity = settingsFragment.requireActivity();
                        String[] strArr = {"android.permission.USE_BIOMETRIC"};
                        ActivityCompat.requestPermissions(activity, strArr, 1207);
                        switchPreference.setChecked(false);
                    }
                    Context context = settingsFragment.getContext();
                    int status;
                    // A null context, missing hardware or no enrolled biometrics counts as
                    // unusable. Any other status, including success, lets the flow continue to
                    // UnlockActivity.
                    if (context == null || (status = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE || status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsFragment.requireContext(), R.style.LMIAlertDialogTheme);
                        dialogBuilder.setTitle(settingsFragment.getString(R.string.applock_no_biometrics));
                        dialogBuilder.setMessage(settingsFragment.getString(R.string.applock_no_biometrics));
                        dialogBuilder.setPositiveButton(android.R.string.ok, null);
                        dialogBuilder.create().show();
                        switchPreference.setChecked(false);
                        return false;
                    }
                }
                // Launched even after a failed permission check (UnlockActivity asks for it again), but
                // not after a failed capability check. UnlockActivity receives the requested target value.
                Intent intent = new Intent(settingsFragment.getContext(), UnlockActivity.class);
                intent.putExtra("justForConfirmation", true);
                intent.putExtra("confirmationTargetValue", checked);
                settingsFragment.requireContext().startActivity(intent);
                return false;
        }
    }
}
