/*
 * Shows the phone legal notice page. onCreateView sets the action bar title, installs a drawer
 * toggle and makes the links clickable through the inherited makeUrlClickable. The home button
 * closes the drawer and passes the press to the activity's back dispatcher. updateActionBar
 * switches between the custom back view and the title in the same way as the phone account screen.
 */
package com.rallaro.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.rallaro.R;

import app.ui.DrawerToggleListener;

public class SettingsPhoneLegalNoticeFragment extends SettingsBaseLegalNoticeFragment {

  public G2PBaseActivity activity = null;
  public DrawerToggleListener drawerToggle = null;
  public DrawerLayout drawerLayout = null;
  public boolean backNavigationHidden = false;

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept for onCreateView, the home handler and updateActionBar. The cast throws if the host is
    // not a G2PBaseActivity.
    this.activity = (G2PBaseActivity) activity;

    // Asked for here at attach time, so that onOptionsItemSelected receives the home button.
    setHasOptionsMenu(true);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (container != null) {
      // Empties the container before inflating. The view is inflated with attachToRoot false, so
      // the fragment manager adds it later.
      container.removeAllViews();
    }

    View rootView = inflater.inflate(R.layout.settings_legal_notice_phone, container, false);

    // set title
    String legalTitle = getString(R.string.legal_notice);
    activity.getSupportActionBar().setTitle(legalTitle);

    // enable and register listener for slider
    drawerLayout = activity.findViewById(R.id.drawer_layout);
    drawerToggle = new DrawerToggleListener(this, activity, drawerLayout, 3);
    drawerToggle.setDrawerIndicatorEnabled(true);
    drawerLayout.setDrawerListener(drawerToggle);

    makeUrlClickable(rootView);

    return rootView;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        // Closes any open drawer and then hands the press to the back dispatcher, so home acts
        // like the system back key.
        drawerLayout.closeDrawers();
        activity.getOnBackPressedDispatcher().onBackPressed();
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public static void updateActionBar(SettingsPhoneLegalNoticeFragment instance) {

    String title = instance.getString(R.string.legal_notice);
    androidx.appcompat.app.ActionBar actionBar = instance.activity.getSupportActionBar();

    // show the custom view or the title depending on the state
    final View back = actionBar.getCustomView();
    // Chooses between the custom view and the legal notice title. Like the phone account version,
    // it needs a custom view already set on the action bar.
    if (instance.backNavigationHidden) {
      back.setVisibility(View.VISIBLE);
      actionBar.setDisplayShowTitleEnabled(false);
    } else {
      back.setVisibility(View.GONE);
      actionBar.setDisplayShowTitleEnabled(true);
      // set title
      actionBar.setTitle(title);
    }
  }
}
