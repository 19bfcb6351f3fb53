/*
 * Shows the tablet legal notice page. It shows the action bar, makes the up icon in its custom
 * view visible and wired to back navigation, writes the title into that custom view, and makes
 * links clickable through the inherited makeUrlClickable.
 */
package com.rallaro.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.rallaro.R;

public class SettingsTabletLegalNoticeFragment extends SettingsBaseLegalNoticeFragment {

  public G2PBaseActivity activity = null;
  public View upIcon = null;

  @Override
  public final void onAttach(Activity activity) {
    // Set before super.onAttach. The cast throws if the host is not a G2PBaseActivity.
    this.activity = (G2PBaseActivity) activity;
    super.onAttach(activity);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (container != null) {
      // Empties the container before inflating. The view is inflated with attachToRoot false, so
      // the fragment manager adds it later.
      container.removeAllViews();
    }

    View rootView = inflater.inflate(R.layout.settings_legal_notice_tablet, container, false);

    activity.getSupportActionBar().show();
    activity.clearToolbarInsets();

    // get back navigation icon view and set visible
    upIcon = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_up_icon);
    // The up icon belongs to the shared action bar view, so it stays visible after this page is
    // gone unless another screen hides it.
    upIcon.setVisibility(View.VISIBLE);
    upIcon.setOnClickListener(upClickListener);

    View titleView = activity.getSupportActionBar().getCustomView();
    TextView title = titleView.findViewById(R.id.actionbar_tab_title);
    title.setText(R.string.legal_notice);

    makeUrlClickable(rootView);

    return rootView;
  }

  /**
   * Acts like the system back key by going through the activity's back dispatcher.
   */
  public final View.OnClickListener upClickListener =
      view -> activity.getOnBackPressedDispatcher().onBackPressed();
}
