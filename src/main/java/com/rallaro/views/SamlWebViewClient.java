/*
 * Watches each navigation in a WebView for a URL carrying a SAML response and hands that response
 * to an SsoLoginUrlRunnable. Both shouldOverrideUrlLoading overloads pass the URL to handleUrl,
 * which pulls out the samlresponse query parameter, posts the runnable to the main looper one
 * second later and finishes the owning activity.
 */
package com.rallaro.views;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class SamlWebViewClient
        extends WebViewClient {
    public final SSOLoginActivity activity;

    public SamlWebViewClient(SSOLoginActivity sSOLoginActivity) {
        this.activity = sSOLoginActivity;
    }

    public final void handleUrl(String url) {
        // The query is left out of the log, it carries the SAML response
        Log.i("TAG", "shouldOverrideUrlLoading() URL : " + Uri.parse(url).buildUpon().clearQuery().build());
        // Both this match and getQueryParameter are case-sensitive, so a differently cased key is
        // ignored and the page just keeps loading.
        if (url.contains("samlresponse=")) {
            String samlResponse = Uri.parse(url).getQueryParameter("samlresponse");
            // The handler is bound to the main looper rather than to the activity, so the runnable
            // still runs after the finish call below.
            new Handler(Looper.getMainLooper()).postDelayed(new SsoLoginUrlRunnable(samlResponse), 1000L);
            this.activity.finish();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        this.handleUrl(webResourceRequest.getUrl().toString());
        // Returning false lets the WebView load the URL itself, including the one that carried the
        // response.
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        this.handleUrl(url);
        return false;
    }
}
