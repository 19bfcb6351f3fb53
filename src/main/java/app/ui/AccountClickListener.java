/*
 * Handles clicks on the account settings screen and picks one of several actions by a mode fixed
 * at construction. Mode 0 opens the survey activity, 1 asks to confirm logout, 2 opens a link
 * built from the package name, 3 opens the support page and 4 opens the biometric info page. Any
 * other mode shows the about page. Every action goes through the shared account fragment or its
 * activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallaro.R;
import com.rallaro.utils.AnalyticsHelper;
import com.rallaro.views.SettingsBaseAccountFragment;
import com.rallaro.views.TnpsActivity;
import app.log.Logger2;

public final class AccountClickListener implements View.OnClickListener {

    /**
     * Set by the caller; values outside 0 to 4 fall through to the about page.
     */
    public final int mode;
    public final SettingsBaseAccountFragment accountFragment;

    public AccountClickListener(SettingsBaseAccountFragment settingsBaseAccountFragment, int i) {
        this.mode = i;
        this.accountFragment = settingsBaseAccountFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SettingsBaseAccountFragment settingsBaseAccountFragment = this.accountFragment;
                // Launches TnpsActivity from the fragment's activity rather than from the fragment
                // itself.
                Intent tnpsIntent = new Intent(settingsBaseAccountFragment.activity, TnpsActivity.class);
                settingsBaseAccountFragment.activity.startActivity(tnpsIntent);
                return;
            case 1:
                SettingsBaseAccountFragment settingsBaseAccountFragment2 = this.accountFragment;
                Context context = settingsBaseAccountFragment2.activity;
                // The fragment's self reference goes to both dialog listeners, so the yes button
                // and a cancel can reach the fragment.
                SettingsBaseAccountFragment settingsBaseAccountFragment3 = settingsBaseAccountFragment2.self;
                Logger2.debug("LogoutHelper:showDialogForLogout:showing logout dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.warning);
                builder.setTitle(context.getString(R.string.log_Out));
                builder.setMessage(context.getString(R.string.logout_message));
                // Yes runs mode 0 of LogoutDialogListener, which dismisses the dialog, starts the
                // login flow and resets paint state.
                builder.setPositiveButton(context.getString(R.string.yes_Button), new LogoutDialogListener(settingsBaseAccountFragment3, context));
                builder.setNegativeButton(context.getString(R.string.no_Button), (dialog, which) -> dialog.dismiss());
                // Mode 0 of CancelActionListener returns at once, so cancelling the dialog only
                // closes it.
                builder.setOnCancelListener(new CancelActionListener(settingsBaseAccountFragment3, 0));
                builder.show();
                return;
            case 2:
                SettingsBaseAccountFragment settingsBaseAccountFragment4 = this.accountFragment;
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // The package name is appended directly to the app_url_link string with no
                    // separator, so that string must end where the package id belongs.
                    intent.setData(Uri.parse(settingsBaseAccountFragment4.activity.getString(R.string.app_url_link) + settingsBaseAccountFragment4.activity.getPackageName()));
                    settingsBaseAccountFragment4.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.debug("SettingsPhoneFragment:Activity Not Found");
                }
                return;
            case 3:
                SettingsBaseAccountFragment settingsBaseAccountFragment5 = this.accountFragment;
                // A chooser lets the user pick which app opens the page; a null title gives the
                // system's default chooser title.
                settingsBaseAccountFragment5.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse(settingsBaseAccountFragment5.getString(R.string.support_URL))), null));
                // The analytics event is logged after the launch, with the event and page names
                // read from resources.
                AnalyticsHelper.getInstance().logEvent(this.accountFragment.getString(R.string.g2p_fir_en_setting), this.accountFragment.getString(R.string.g2p_fir_pn_24x7_support));
                return;
            case 4:
                SettingsBaseAccountFragment settingsBaseAccountFragment6 = this.accountFragment;
                settingsBaseAccountFragment6.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse(settingsBaseAccountFragment6.getString(R.string.biometric_info_URL))), null));
                return;
            default:
                this.accountFragment.showAboutPage();
                return;
        }
    }
}
