/*
 * Hosts the tablet main menu, with a computers tab and a settings tab. On creation it reads the
 * starting tab from the shared PaintState singleton. Each tab click runs showTab with the clicked
 * view's id. showTab refreshes any cached screen, highlights the chosen tab, and then either puts
 * a new MyComputersFragment into the tablet content area or hands off to SettingsNavigator.
 */
package com.rallaro.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rallaro.R;
import com.rallaro.utils.ResumableScreen;

import app.ui.SettingsNavigator;

import app.common.PaintState;

public class TabletsBaseFragment extends Fragment {

  public View rootView = null;
  public LinearLayout myComputersTab = null;
  public LinearLayout settingsTab = null;
  public int selectedTab = 0;
  public ViewGroup container = null;
  public FragmentTransaction transaction = null;
  public G2PBaseActivity activity = null;

  @Override
  public final void onAttach(Activity activity) {
    // Set before super.onAttach. onCreateView and showTab use it for the inflater and the fragment
    // manager.
    this.activity = (G2PBaseActivity) activity;
    super.onAttach(activity);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The stored value is later compared against view ids in showTab. Example: if it equals
    // R.id.settings, the settings tab opens. If it matches neither id, such as 0, no tab is
    // highlighted and no content is shown.
    selectedTab = PaintState.getInstance().blendMode;

    getArguments();

    setHasOptionsMenu(true);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (container != null) {
      // The container is stored only when it is non-null. A null container leaves the earlier
      // value, or null, as the inflate parent.
      this.container = container;
      container.removeAllViews();
    }

    rootView = activity.getLayoutInflater().inflate(R.layout.navigation_base_fragment_tablet, this.container, false);

    // //////////////////////////////////////////////////////////////////////////////////
    // UI init
    myComputersTab = rootView.findViewById(R.id.myComputers);
    myComputersTab.setOnClickListener(navClickListener);
    settingsTab = rootView.findViewById(R.id.settings);
    settingsTab.setOnClickListener(navClickListener);

    LinearLayout toolbarLayout = rootView.findViewById(R.id.navigation_icon_parent);

    // show the selected tab
    showTab(selectedTab);

    return rootView;
  }

  /**
   * The clicked view's id is the tab id, so this works only for views whose ids are
   * R.id.myComputers or R.id.settings.
   */
  public final View.OnClickListener navClickListener = view -> showTab(view.getId());

  public final void showTab(int id) {
    // Whatever screen is cached in PaintState is refreshed before every tab switch. A non-null
    // cache that is not a ResumableScreen throws ClassCastException.
    if (PaintState.getInstance().cache != null) {
      ((ResumableScreen) PaintState.getInstance().cache).refresh();
    }

    FragmentManager fragmentManager = activity.getSupportFragmentManager();

    transaction = fragmentManager.beginTransaction();

    Fragment fragment = null;
    String tag = null;

    if (id == R.id.myComputers) {
      highlightTab(myComputersTab);

      fragment = new MyComputersFragment();
      tag = "MyComputers";

      // Each switch to the computers tab creates a new fragment and replaces the content area
      // under the tag "MyComputers".
      transaction.replace(R.id.content_tablet, fragment, tag);

      // This commit still goes through if the activity state has already been saved, at the cost
      // of losing the change if that state is restored.
      transaction.commitAllowingStateLoss();
    } else if (id == R.id.settings) {
      highlightTab(settingsTab);
      // The settings tab installs no fragment here; a new SettingsNavigator is built and its
      // onResume is called right away.
      new SettingsNavigator(activity).onResume();
    }
  }

  public final void highlightTab(View v) {
    int id = v.getId();
    // The view's id picks which tab gets the selected background; the other tab gets the
    // unselected one. Any other id changes nothing.
    if (id == R.id.myComputers) {
      myComputersTab.setBackgroundResource(R.drawable.btn_tablet_mainmenu_item_selected);
      settingsTab.setBackgroundResource(R.drawable.btn_tablet_mainmenu_item_unselected);
    } else if (id == R.id.settings) {
      myComputersTab.setBackgroundResource(R.drawable.btn_tablet_mainmenu_item_unselected);
      settingsTab.setBackgroundResource(R.drawable.btn_tablet_mainmenu_item_selected);
    }
  }

}
