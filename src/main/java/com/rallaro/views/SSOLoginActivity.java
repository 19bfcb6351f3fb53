/*
 * Shows a single sign-on page in a WebView. The URL comes from the "ssoRedirectURL" intent extra,
 * and the page loads with JavaScript enabled under a SamlWebViewClient bound to this activity. The
 * close text and the back button share one callback.
 */
package com.rallaro.views;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;

import app.common.LoginControllerHolder;

import com.rallaro.R;

import app.ui2.BiometricCompatUtils;

public class SSOLoginActivity extends G2PBaseActivity {

    // Back and the close button give up single sign-on: the sign-in controls are reset first.
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            LoginControllerHolder.getInstance().resetControls();
            finish();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.
                activity_sso_login);

        BiometricCompatUtils.applyInsets(
                findViewById(
                        R.id.temp_view_parent),
                false
        );

        BiometricCompatUtils.styleWindow(getWindow());

        TextView cancelTextView = (TextView)
                findViewById(R.id.
                        tvSSOClose);

        cancelTextView.setOnClickListener(
                view -> backCallback.handleOnBackPressed()
        );

        Intent intent = getIntent();
        // The extra is read as a Serializable and cast to String; a missing extra yields null.
        String url = (String)
                intent.getSerializableExtra("ssoRedirectURL");

        WebView webViewSSO = (WebView)
                findViewById(R.id.
                        webviewSSO);

        webViewSSO.getSettings().setJavaScriptEnabled(
                true);

        webViewSSO.setWebViewClient(
                new SamlWebViewClient(this)
        );

        webViewSSO.loadUrl(url);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }
}
