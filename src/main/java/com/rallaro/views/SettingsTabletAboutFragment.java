/*
 * Shows the tablet about page. onCreateView puts the title into the action bar's custom view and
 * makes that view's up icon visible; tapping the icon triggers back navigation. The privacy and
 * legal buttons use listeners inherited from SettingsBaseAboutFragment.
 */
package com.rallaro.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;


import com.rallaro.R;

public class SettingsTabletAboutFragment extends SettingsBaseAboutFragment {

  public G2PBaseActivity activity = null;
  public View upIcon = null;

  @Override
  public final void onAttach(Activity activity) {
    // Set before super.onAttach, so the field already holds the host when the base attach runs.
    this.activity = (G2PBaseActivity) activity;
    super.onAttach(activity);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (container != null) {
      container.removeAllViews();
    }

    rootView = inflater.inflate(R.layout.settings_about_tablet, container, false);

    activity.getSupportActionBar().show();
    activity.clearToolbarInsets();

    View titleView = activity.getSupportActionBar().getCustomView();
    // The tablet title is written into a TextView inside the custom view, not through setTitle.
    TextView title = titleView.findViewById(R.id.actionbar_tab_title);
    title.setText(R.string.about_title);

    // get back navigation icon view and set visible
    upIcon = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_up_icon);
    upIcon.setVisibility(View.VISIBLE);
    upIcon.setOnClickListener(upClickListener);

    Button buttonPrivacy = rootView.findViewById(R.id.buttonPrivacy);
    buttonPrivacy.setOnClickListener(privacyListener);

    Button legalNotice = rootView.findViewById(R.id.legal_notices);
    legalNotice.setOnClickListener(legalListener);

    TextView versionNumber = rootView.findViewById(R.id.g2p_version);
    // append keeps the label text already in the layout and adds the version string after it.
    versionNumber.append("6.3.3533");

    return rootView;
  }

  /**
   * Acts like the system back key by going through the activity's back dispatcher.
   */
  public final View.OnClickListener upClickListener =
      view -> activity.getOnBackPressedDispatcher().onBackPressed();
}
