/*
 * Handles the close button of the access code dialog on the account settings page. If the dialog
 * exists, the handler stops the web view loading, swaps in a plain WebViewClient and dismisses the
 * dialog.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallaro.views.SettingsBaseAccountFragment;

public final class WebDialogDismissListener implements View.OnClickListener {

    public final WebView webView;
    public final SettingsBaseAccountFragment fragment;

    public WebDialogDismissListener(SettingsBaseAccountFragment settingsBaseAccountFragment, WebView webView) {
        this.fragment = settingsBaseAccountFragment;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        SettingsBaseAccountFragment settingsBaseAccountFragment = this.fragment;
        if (settingsBaseAccountFragment.accessCodeDialog != null) {
            WebView webView = this.webView;
            webView.stopLoading();
            // A default WebViewClient replaces the previous one, so the client that was set for
            // the dialog gets no more callbacks from this web view.
            webView.setWebViewClient(new WebViewClient());
            settingsBaseAccountFragment.accessCodeDialog.dismiss();
        }
    }
}
