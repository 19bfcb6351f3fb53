/*
 * Uses WebViewClient unchanged, with every callback keeping its default behaviour.
 */
package app.settings;

import android.webkit.WebViewClient;

public final class PlainWebViewClient extends WebViewClient {
}
