/*
 * Handles clicks on the about settings page. Mode 0 opens the privacy policy URL through a
 * chooser. Any other mode records the legal notice as the current menu item and asks the presenter
 * to show it.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallaro.R;
import com.rallaro.utils.CommonUtils;
import com.rallaro.views.SettingsBaseAboutFragment;
import app.common.AccountMenuItem;
import app.common.AppState;

import java.text.MessageFormat;
import java.util.Locale;

public final class PrivacyLinkListener implements View.OnClickListener {

    public final int mode;
    public final SettingsBaseAboutFragment fragment;

    public PrivacyLinkListener(SettingsBaseAboutFragment settingsBaseAboutFragment, int i) {
        this.mode = i;
        this.fragment = settingsBaseAboutFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                CommonUtils.checkLocale();
                // MessageFormat fills the privacy_URL pattern with the default server as {0} and
                // the US locale string, en_US, as {1}.
                Uri parse = Uri.parse(MessageFormat.format(this.fragment.getString(R.string.privacy_URL), CommonUtils.getDefaultServer(), Locale.US.toString()));
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(parse);
                this.fragment.startActivity(Intent.createChooser(intent, null));
                return;
            default:
                // Set before showLegalNotice so that SettingsNavigator.isAvailable steps a back
                // press from the legal notice to About.
                AppState.getInstance().menuItem = AccountMenuItem.klegalNotice;
                this.fragment.presenter.showLegalNotice();
                return;
        }
    }
}
