/*
 * Activity that hosts the feedback flow. It enables edge-to-edge drawing, sets up the action bar
 * with an up button and a "Feedback" title, and adds the survey fragment on first creation. The
 * system back key, the home button and onDestroy all stop and drop the webView field if one is
 * set; back and home then finish the activity.
 */
package com.rallaro.views;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;


import com.rallaro.R;

import app.ui2.BiometricCompatUtils;

import app.ui.BackPressable;


public class TnpsActivity extends G2PBaseActivity implements BackPressable {

  public static final int NO_FLAGS = 0;

  // Webview that should be stopped on onDestroy
  public WebView webView = null;
  public final FeedbackSurveyFragment surveyFragment = new FeedbackSurveyFragment();
  /**
   * Created together with the activity but not shown here; other code can swap it in.
   */
  public final FeedbackSubmittedFragment submittedFragment = new FeedbackSubmittedFragment();

  // Back stops and drops the web view, then finishes.
  public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
    @Override
    public void handleOnBackPressed() {
      if (webView != null) {
        webView.stopLoading();
        webView = null;
      }
      finish();
    }
  };

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Edge-to-edge must be enabled before super.onCreate and setContentView.
    EdgeToEdge.enable(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tnps_base);

    final View rootView = findViewById(android.R.id.content);
    BiometricCompatUtils.setImportantForAccessibility(rootView, false);

    BiometricCompatUtils.setLightSystemBars(getWindow());

    // set up action bar
    androidx.appcompat.app.ActionBar toolbar = getSupportActionBar();
    // getSupportActionBar is used without a null check, so the theme must provide an action bar.
    toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
    toolbar.setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setTitle("Feedback");

    FragmentManager fragmentManager = getSupportFragmentManager();
    // The survey fragment is added only on first creation. After recreation the fragment manager
    // restores the fragment that was shown before.
    if (savedInstanceState == null) {
      FragmentTransaction transaction = null;
      transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.PostinsessionActivityFragmentContainer, surveyFragment, null);
      transaction.addToBackStack(null);
      transaction.commitAllowingStateLoss();
    }
    // Tied to this activity's lifecycle, so the callback is removed automatically when the
    // activity is destroyed.
    getOnBackPressedDispatcher().addCallback(this, backCallback);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        // Does the same as the back callback, so home and back both stop any page load and close
        // the activity.
        if (webView != null) {
          webView.stopLoading();
          webView = null;
        }
        finish();
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Stops any load still running once the activity is destroyed and clears the reference.
    if (webView != null) {
      webView.stopLoading();
      webView = null;
    }
  }
}
