/*
 * Builds the tablet account settings screen. The setup is the same as the phone account screen,
 * except that the title goes into the action bar's custom view and there is no drawer toggle or
 * options-menu handling. The membership list decides whether the move item is visible, and
 * hasSession decides whether the save-password row is shown. All row clicks go to listeners and
 * state inherited from SettingsBaseAccountFragment.
 */
package com.rallaro.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaro.R;
import com.rallaro.utils.CommonUtils;

import java.util.ArrayList;

import app.computerlist.MembershipItem;

import session.ConnectionManager;

public class SettingsTabletAccountFragment extends SettingsBaseAccountFragment {

  public G2PBaseActivity activity3 = null;

  @Override
  public final void onAttach(Activity activity) {
    // Assigned before super.onAttach, so the field is ready as soon as the base attach runs. The
    // cast throws if the host is not a G2PBaseActivity.
    activity3 = (G2PBaseActivity) activity;
    super.onAttach(activity);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment

    if (container != null) {
      // Empties the container before inflating. The view is inflated with attachToRoot false, so
      // the fragment manager adds it later.
      container.removeAllViews();
    }

    rootView = inflater.inflate(R.layout.settings_account_tablet, container, false);

    // support link
    RelativeLayout support = rootView.findViewById(R.id.support_link);
    support.setOnClickListener(rowListener3);

    // The action bar is shown and its insets cleared before its custom view is looked up for the
    // title.
    activity3.getSupportActionBar().show();
    activity3.clearToolbarInsets();

    View titleView = activity3.getSupportActionBar().getCustomView();
    TextView title = titleView.findViewById(R.id.actionbar_tab_title);
    title.setText(R.string.settings);

    // move to polaris UI item
    View version = rootView.findViewById(R.id.moveToPolarisView);

    // only shown for a single membership that allows it
    ConnectionManager connectionManager = ConnectionManager.getInstance();
    ArrayList memberships = connectionManager.memberships;
    // Only a list of exactly one membership can show the item, and that item's isRallaRo flag
    // decides. Example: a list of size 2 gives false, so the view is GONE.
    Boolean isRallaRo = (memberships != null && memberships.size() == 1) ? ((MembershipItem) memberships.get(0)).isRallaRo : false;
    boolean isG2PAccount = isRallaRo;
    version.setVisibility(isG2PAccount ? View.VISIBLE : View.GONE);

    View layout = rootView.findViewById(R.id.checkboxGotoPolarisUI_parent);
    layout.setBackgroundResource(R.color.settings_checkbox_unselected);
    CheckBox polarisUICheckbox = rootView.findViewById(R.id.checkboxGotoPolarisUI);

    // The checkbox is reset before its listener is attached, so this reset does not call
    // willChangeListener.
    polarisUICheckbox.setChecked(false);

    polarisUICheckbox.setOnCheckedChangeListener(willChangeListener);

    // log out
    View logoutBtn = rootView.findViewById(R.id.logout_item);
    TextView email = rootView.findViewById(R.id.email_settings);
    email.setText(CommonUtils.getUserEmail());
    logoutBtn.setOnClickListener(rowListener1);

    // about
    View rateUs = rootView.findViewById(R.id.about_item);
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

    // With a session, the row's selected look follows the biometrics flag. Without one, the
    // save-password row is hidden and its checkbox is left unwired.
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
      savePasswordCheckbox.setOnCheckedChangeListener((button, isChecked) -> setCheckboxSelected(isChecked));
    }

    // info icon
    ImageView infoIcon = rootView.findViewById(R.id.info_icon);
    infoIcon.setOnClickListener(rowListener4);

    // biometrics checkbox
    CheckBox checkboxEnableBiometrics = rootView.findViewById(R.id.checkboxEnableBiometrics);
    // Only this listener is attached; the checkbox's checked state is not set here.
    checkboxEnableBiometrics.setOnCheckedChangeListener(didChangeListener);

    return rootView;
  }
}
