package com.rallaro.views;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import app.connection.BackPressedHandler;

import com.rallaro.R;

import app.ui2.BiometricCompatUtils;

import edge.EdgeToEdgeHelper;

/**
 * Shows the SSO sign-in page in a WebView, with a SamlWebViewClient handling its navigation.
 */
public class SSOLoginActivity extends G2PBaseActivity {

    public final BackPressedHandler backCallback =
            new BackPressedHandler(this, 3);

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        EdgeToEdgeHelper.apply(this);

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
                new androidx.appcompat.app.e_2(this, 8)
        );

        Intent intent = getIntent();
        // The "ssoRedirectURL" extra must be a String, or this cast throws ClassCastException.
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
        // The back callback is registered only after the page has started loading.
        getOnBackPressedDispatcher().a(this, backCallback);
    }
}
