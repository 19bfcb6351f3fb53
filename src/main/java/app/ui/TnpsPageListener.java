package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.rallaro.R;
import com.rallaro.views.FeedbackSubmittedFragment;
import com.rallaro.views.TnpsActivity;

/**
 * WebView client for the TNPS feedback page. On a successful load it dismisses the progress
 * dialog, shows the FeedbackSubmittedFragment and a thank-you toast. On a load error it dismisses
 * the dialog and shows an error alert instead. The two callbacks share the errorOccurred flag, so
 * a page that fails before it finishes never reaches the success path.
 */
public final class TnpsPageListener extends WebViewClient {

    public final TnpsActivity activity;
    public final ProgressDialog progressDialog;
    public final int statusCode;
    /**
     * Set only in onReceivedError and never cleared, so after one error every later onPageFinished
     * on this client returns early.
     */
    public boolean errorOccurred = false;

    public TnpsPageListener(TnpsActivity activity, ProgressDialog progressDialog, int statusCode) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.statusCode = statusCode;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (errorOccurred) return;
        TnpsActivity tnpsActivity = this.activity;
        // A null webView on the activity makes the callback do nothing.
        if (tnpsActivity.webView == null) return;

        // Only dismiss the dialog while its owning activity is still alive.
        if (progressDialog.isShowing()) {
            // The dialog's context is unwrapped one level to reach the Activity it was built on,
            // whose lifecycle decides whether dismissing is allowed.
            Context base = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
            if (base instanceof Activity) {
                Activity activity = (Activity) base;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
        }

        FeedbackSubmittedFragment fragment = tnpsActivity.submittedFragment;
        // The fragment learns whether the status code reaches the threshold: 104 sets
        // promoterAvailable to true, 103 sets it to false.
        fragment.promoterAvailable = this.statusCode >= 104;
        FragmentManager fragmentManager = tnpsActivity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction backStackRecord = fragmentManager.beginTransaction();
        backStackRecord.replace(R.id.PostinsessionActivityFragmentContainer, fragment, null);
        backStackRecord.addToBackStack(null);
        // Allowing state loss lets the commit go through after the activity has saved its state,
        // but the fragment swap can then be lost if that state is restored.
        backStackRecord.commitAllowingStateLoss();
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(tnpsActivity, tnpsActivity.getString(R.string.tnps_Submitted_Thank_You_Toast), 1).show();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        TnpsActivity tnpsActivity = this.activity;
        if (tnpsActivity.webView == null) return;

        // Only dismiss the dialog while its owning activity is still alive.
        if (progressDialog != null && progressDialog.isShowing()) {
            Context base = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
            if (base instanceof Activity) {
                Activity activity = (Activity) base;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
        }

        // The flag is set before the alert is shown so that any onPageFinished arriving for the
        // failed load skips the success screen.
        errorOccurred = true;
        new AlertDialog.Builder(tnpsActivity)
                .setTitle(R.string.tnps_Error_Title)
                .setMessage(R.string.tnps_Error_Body)
                .setNeutralButton(R.string.tnps_Submitted_Close_Button, null)
                .show();
        // The base WebViewClient handling runs only after the dialog cleanup and the alert.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
