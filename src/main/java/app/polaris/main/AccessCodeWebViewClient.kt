/*
 * Turns the result routes of the access-code page into app actions. A success route closes the
 * activity's dialog and starts the session screen through the activity's launcher. An error route
 * closes the dialog and may show a toast. Page starts and load errors drive the activity's
 * progress bar, each finished page schedules a delayed activity action, and HTTP and SSL errors
 * are logged.
 */
package app.polaris.main

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.rallaro.polaris.MainActivity
import com.rallaro.polaris.attended.SessionActivity
import app.logging.LogHelper
import app.session3.SessionType

private const val TAG = "WebView"

/**
 * Custom WebViewClient for WebViews that will display the access code validation page
 */
class AccessCodeWebViewClient(private val activity: MainActivity) : WebViewClient() {

  override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
    url?.let {

      LogHelper.info(AccessCodeWebViewClient::class.java.simpleName, "parseUrl : $it")
      // Matching is by substring, so the route matches even with a query string after it; the
      // error route is checked only when success does not match.
      if (it.contains("/access-code-validation/success")) {
        // Access code success will start the session
        val uri: Uri = Uri.parse(it)
        // For example .../access-code-validation/success?sessionId=abc gives "abc"; without the
        // parameter this is null, the dialog still closes and no session starts.
        val sessionId: String? = uri.getQueryParameter("sessionId")
        activity.dismissAccessCodeDialog()

        sessionId?.let {

          LogHelper.debug(TAG, "STARTING SESSION: $sessionId")
          // Start Session Activity
          val intent = Intent(activity, SessionActivity::class.java).apply {
            // Send parameters to activity so it can start the session
            putExtra("key_session_type", SessionType.Unattended)
            putExtra("key_session_id", sessionId)
          }
          activity.activityResultLauncher.launch(intent)
        }
      } else if (it.contains("/access-code-validation/error")) {
        // Access code error will show toast corresponding to the message
        val uri: Uri = Uri.parse(it)
        val message: String? = uri.getQueryParameter("message")
        activity.dismissAccessCodeDialog()
        LogHelper.debug(TAG, "ERROR ACCESSCODE: $message")
        message?.let {

          // Only the exact value sessionExpired shows a toast; any other message, or none, is only
          // logged.
          if ("sessionExpired" == message) {
            Toast.makeText(activity, "Session Expired", Toast.LENGTH_SHORT).show()
          }
        }
      }
    }
    // The base handling runs for every URL, after the routes are handled, including URLs matching
    // neither.
    super.doUpdateVisitedHistory(view, url, isReload)
  }

  override fun onPageFinished(view: WebView?, url: String?) {
    super.onPageFinished(view, url)
    // Runs after every finished load, not only the first, so each page posts its own action 2100
    // ms later.
    Handler().postDelayed(MainActivityDelayedAction(activity, 2), 2100)
  }

  override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    super.onPageStarted(view, url, favicon)
    // Only onReceivedError hides the bar again here, so an HTTP error status leaves it visible.
    activity.webViewProgressBar?.visibility = View.VISIBLE
  }

  override fun onReceivedError(
    view: WebView?,
    request: WebResourceRequest?,
    error: WebResourceError?
  ) {
    super.onReceivedError(view, request, error)
    LogHelper.debug(AccessCodeWebViewClient::class.java.simpleName, "AccessCode : WebView Error: URL = ${request?.url} : code =  ${error?.errorCode} : reason : ${error?.description}")
    activity.webViewProgressBar?.visibility = View.GONE
  }

  override fun onReceivedHttpError(
    view: WebView,
    request: WebResourceRequest,
    errorResponse: WebResourceResponse
  ) {
    super.onReceivedHttpError(view, request, errorResponse)
    LogHelper.debug(AccessCodeWebViewClient::class.java.simpleName, "AccessCode : WebView HTTP Error: URL = ${request.url} : code =  ${errorResponse.statusCode} : reason : ${errorResponse.reasonPhrase}")
  }

  override fun onReceivedSslError(
    view: WebView,
    handler: SslErrorHandler,
    error: SslError
  ) {
    super.onReceivedSslError(view, handler, error)
    handler.cancel() // Refuse loading on SSL certificate errors
    LogHelper.debug(AccessCodeWebViewClient::class.java.simpleName, "AccessCode : WebView SSL Error : $error")
  }
}
