/*
 * Watches a WebView's history updates. When the visited address matches a fixed site, it closes
 * the fragment's open dialog and starts a switch of service flow. Kind 0 serves SettingsFragment:
 * it dismisses surveyDialog and, at most once per fragment, broadcasts a preference-will-change
 * notice and runs a ResponseCheckTask with the stored auth token. Any other kind serves
 * SettingsBaseAccountFragment: it dismisses accessCodeDialog and calls requestPolarisSwitch. Both
 * branches still pass every update on to the base WebViewClient.
 */
package app.settings;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callbacks.AnimationHost;
import app.common.LoginController;
import app.computerlist.ResponseCheckTask;
import config.AppConfig;
import app.logging.LogHelper;
import app.log.Logger2;

import com.rallaro.RallaRoApplication;
import com.rallaro.polaris.settings.SettingsFragment;
import com.rallaro.views.SettingsBaseAccountFragment;

public final class FragmentUrlWatcher extends WebViewClient {
    /**
     * Decides which fragment type the fragment is cast to; a mismatched pair throws
     * ClassCastException on the first history update.
     */
    public final int kind;
    public final Fragment fragment;

    public FragmentUrlWatcher(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // android.webkit.WebViewClient
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        int kind = this.kind;
        Fragment fragment = this.fragment;
        switch (kind) {
            case 0: {
                SettingsFragment settingsFragment = (SettingsFragment) fragment;
                if (url != null) {
                    String simpleName = FragmentUrlWatcher.class.getSimpleName();
                    StringBuilder sb = new StringBuilder("parseUrl : ");
                    sb.append(url);
                    LogHelper.info(simpleName, sb.toString());
                    // startsWith needs the prefix at the very start, unlike the contains check in
                    // the other branch, so a URL that only embeds the address elsewhere does not
                    // match here.
                    if (url.startsWith("https://www.remoteapp.example")) {
                        Dialog dialog = settingsFragment.surveyDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The flag is set before the broadcast and the task start, so repeated
                        // matching updates on the same fragment trigger them at most once.
                        if (!settingsFragment.ursaSwitchTriggered) {
                            settingsFragment.ursaSwitchTriggered = true;
                            LoginController loginController = LoginController.getInstance();
                            Intent intent = new Intent("kPostNotificationForUrsaPolarisPreferenceWillChange");
                            LocalBroadcastManager.getInstance(RallaRoApplication.instance).sendBroadcast(intent);
                            Boolean bool = Boolean.FALSE;
                            String token = (String) AppConfig.getInstance().authToken;
                            // The task gets the current auth token and Boolean.FALSE, and the same
                            // false value goes to the AnimationHost together with the login
                            // controller.
                            new ResponseCheckTask(token, bool, new AnimationHost(false, loginController, bool)).execute(new Void[0]);
                        }
                    }
                }
                super.doUpdateVisitedHistory(webView, url, isReload);
                return;
            }
            default: {
                SettingsBaseAccountFragment settingsBaseAccountFragment = (SettingsBaseAccountFragment) fragment;
                if (url != null) {
                    Logger2.debug("SettingsPhoneFragment:parseUrl : ".concat(url));
                    if (url.contains("https://console.remoteapp.example")) {
                        Dialog dialog2 = settingsBaseAccountFragment.accessCodeDialog;
                        if (dialog2 != null) {
                            dialog2.dismiss();
                        }
                        // This branch has no once-only guard, so each matching update calls
                        // requestPolarisSwitch again.
                        settingsBaseAccountFragment.requestPolarisSwitch();
                    }
                }
                super.doUpdateVisitedHistory(webView, url, isReload);
                return;
            }
        }
    }
}
