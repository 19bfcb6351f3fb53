/*
 * Builds the phone account settings screen. onAttach keeps the host activity, and onCreateView
 * inflates the layout, sets the shared action bar title and drawer toggle, and wires each settings
 * row to listeners inherited from SettingsBaseAccountFragment. The membership list decides whether
 * the move item is visible, and the inherited hasSession flag decides whether the save-password
 * row is shown. onOptionsItemSelected and showAboutPage switch the drawer indicator on and off.
 * updateActionBar switches the action bar between its custom back view and the plain title, based
 * on backNavigationHidden.
 */
package com.rallaro.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.rallaro.R;
import com.rallaro.utils.CommonUtils;

import app.ui.DrawerToggleListener;

import java.util.ArrayList;

import app.computerlist.MembershipItem;

import session.ConnectionManager;

public class SettingsPhoneAccountFragment extends SettingsBaseAccountFragment {

  public DrawerToggleListener drawerToggle = null;
  public DrawerLayout drawerLayout = null;
  /**
   * Set in onAttach and read by onCreateView, the home handler and updateActionBar, so all of them
   * need the fragment to be attached to a G2PBaseActivity.
   */
  public G2PBaseActivity activity2 = null;

  /**
   * Read only by updateActionBar: true shows the custom view and hides the title, false does the
   * reverse.
   */
  public boolean backNavigationHidden = false;

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException if the host activity is not a G2PBaseActivity.
    activity2 = (G2PBaseActivity) activity;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this the fragment never receives the home button press in onOptionsItemSelected.
    setHasOptionsMenu(true);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.settings_account_phone, container, false);

    // set title
    String settingsTitle = getString(R.string.settings);
    activity2.getSupportActionBar().setTitle(settingsTitle);

    // enable and register listener for slider
    drawerLayout = activity2.findViewById(R.id.drawer_layout);
    // A new toggle is built on every onCreateView, and setDrawerListener below replaces whatever
    // listener the drawer had.
    drawerToggle = new DrawerToggleListener(this, activity2, drawerLayout, 2);
    drawerToggle.syncState();
    drawerToggle.setDrawerIndicatorEnabled(true);
    drawerLayout.setDrawerListener(drawerToggle);

    // support link
    RelativeLayout support = rootView.findViewById(R.id.support_link);
    support.setOnClickListener(rowListener3);
    View version = rootView.findViewById(R.id.moveToPolarisView);

    // only shown for a single membership that allows it
    ConnectionManager connectionManager = ConnectionManager.getInstance();
    ArrayList memberships = connectionManager.memberships;
    // Only a list of exactly one membership can show the item, and then that item's isRallaRo flag
    // decides. A null list, an empty list or a list of two memberships gives false, so the view
    // becomes GONE.
    Boolean isRallaRo = (memberships != null && memberships.size() == 1) ? ((MembershipItem) memberships.get(0)).isRallaRo : false;
    boolean isG2PAccount = isRallaRo;
    version.setVisibility(isG2PAccount ? View.VISIBLE : View.GONE);

    View layout = rootView.findViewById(R.id.checkboxGotoPolarisUI_parent);
    layout.setBackgroundResource(R.color.settings_checkbox_unselected);
    CheckBox polarisUICheckbox = rootView.findViewById(R.id.checkboxGotoPolarisUI);

    // The checkbox is reset before its listener is attached, so this reset does not fire
    // willChangeListener.
    polarisUICheckbox.setChecked(false);

    polarisUICheckbox.setOnCheckedChangeListener(willChangeListener);

    // log out
    View logoutBtn;
    logoutBtn = rootView.findViewById(R.id.logout_item);
    TextView email = rootView.findViewById(R.id.email_settings);
    email.setText(CommonUtils.getUserEmail());
    logoutBtn.setOnClickListener(rowListener1);

    // about
    View rateUs;
    rateUs = rootView.findViewById(R.id.about_item);
    rateUs.setOnClickListener(rowListener5);

    // feedback
    View feedbackLayout = rootView.findViewById(R.id.feedback_item);
    feedbackLayout.setOnClickListener(rowListener0);

    // settings item
    rootView.findViewById(R.id.settingsParent).setOnClickListener(sessionCallback);

    // rate app
    rootView.findViewById(R.id.rate_app_parent).setOnClickListener(rowListener2);

    TextView quotaInfoTextView = rootView.findViewById(R.id.quota_info);

    boolean isEnabled = isBiometricsEnabled;

    // With a session, the row's selected look follows the inherited biometrics flag. Without one,
    // the whole save-password row is hidden and its checkbox is never wired.
    if (hasSession) {
      setCheckboxSelected(isEnabled);
    } else {
      LinearLayout savePassword = rootView.findViewById(R.id.savepassword_item);
      savePassword.setVisibility(View.GONE);
    }

    if (hasSession) {
      CheckBox savePasswordCheckbox = rootView.findViewById(R.id.checkboxSavePassword);
      savePasswordCheckbox.setChecked(isEnabled);
      // Each toggle only updates the row's selected look through setCheckboxSelected.
      // isBiometricsEnabled is not written here.
      savePasswordCheckbox.setOnCheckedChangeListener((button, isChecked) -> setCheckboxSelected(isChecked));
    }

    // info icon
    ImageView infoIcon = rootView.findViewById(R.id.info_icon);
    infoIcon.setOnClickListener(rowListener4);

    // biometrics checkbox
    CheckBox checkboxEnableBiometrics = rootView.findViewById(R.id.checkboxEnableBiometrics);
    checkboxEnableBiometrics.setOnCheckedChangeListener(didChangeListener);
    return rootView;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        // Turns back on the indicator that showAboutPage turned off and registers the toggle with
        // the drawer again. Returning true consumes the press.
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void showAboutPage() {
    // The indicator is turned off before the base class shows the page. The home case above turns
    // it back on.
    drawerToggle.setDrawerIndicatorEnabled(false);
    super.showAboutPage();
  }

  /**
   * Static, and takes the fragment as an argument. The fragment must be attached (for getString
   * and activity2), and the action bar must already hold a custom view, because getCustomView is
   * used without a null check.
   */
  public static void updateActionBar(SettingsPhoneAccountFragment instance) {

    String title = instance.getString(R.string.settings);
    androidx.appcompat.app.ActionBar actionBar = instance.activity2.getSupportActionBar();

    // show the custom view or the title depending on the state
    final View back = actionBar.getCustomView();
    // Example: if backNavigationHidden is true, the custom back view is VISIBLE and the title is
    // hidden. If it is false, the back view is GONE and the settings title is shown.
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
