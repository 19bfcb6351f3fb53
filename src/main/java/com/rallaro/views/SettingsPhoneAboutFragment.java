/*
 * Phone version of the about screen. It inflates the phone layout, titles the action bar, binds a
 * DrawerToggleListener to the activity's drawer and wires the privacy and legal buttons to the
 * base class listeners. The home button closes the drawers and forwards to the activity's back
 * dispatcher. The static updateActionBar switches between the custom action bar view and a plain
 * title.
 */
package com.rallaro.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rallaro.R;

import app.ui.DrawerToggleListener;

public class SettingsPhoneAboutFragment
        extends SettingsBaseAboutFragment {

    public G2PBaseActivity activity = null;
    public DrawerToggleListener drawerToggle = null;
    public DrawerLayout drawerLayout = null;
    /**
     * Read by updateActionBar: true shows the custom view without a title; false hides it and
     * shows the about title.
     */
    public boolean isActionBarHidden = false;

    public static void updateActionBar(SettingsPhoneAboutFragment settingsPhoneAboutFragment) {

        ActionBar actionBar =
                settingsPhoneAboutFragment.activity.getSupportActionBar();

        View actionBarView = actionBar.getCustomView();

        if (settingsPhoneAboutFragment.isActionBarHidden) {

            actionBarView.setVisibility(View.VISIBLE);
            actionBar.setDisplayShowTitleEnabled(false);
        } else {

            actionBarView.setVisibility(View.GONE);
            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setTitle(settingsPhoneAboutFragment.getString(
                    R.string.about_title));
        }
    }

    @Override
    public final void onAttach(Activity activity) {

        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a G2PBaseActivity; onCreateView
        // relies on this field being set.
        this.activity = (G2PBaseActivity) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onOptionsItemSelected for the home
        // button.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.settings_about_phone,
                container,
                false);

        String phoneTitle = getString(
                R.string.about_title
        );

        activity.getSupportActionBar().setTitle(phoneTitle);

        // The drawer belongs to the activity's layout; if that layout has no drawer_layout, this
        // is null and the calls below throw.
        drawerLayout = (DrawerLayout) activity.findViewById(
                R.id.drawer_layout
        );

        drawerToggle = new
                DrawerToggleListener(
                this,
                activity,
                drawerLayout,
                1
        );

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);

        Button privacy =
                (Button)
                        rootView.findViewById(
                                R.id.
                                        buttonPrivacy
                        );

        privacy.setOnClickListener(privacyListener);

        Button legal =
                (Button)
                        rootView.findViewById(
                                R.id.
                                        legal_notices
                        );

        legal.setOnClickListener(legalListener);

        TextView app_version =
                (TextView) rootView.findViewById(
                        R.id.g2p_version);

        // Appended, so the version follows whatever text the layout already gives this view.
        app_version.append("6.3.3533");

        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(
            MenuItem mi) {

        if (mi.getItemId() != android.R.id.home) {

            return super.onOptionsItemSelected(mi);
        }

        drawerLayout.closeDrawers();
        // Routed through the dispatcher so that the registered back callbacks, such as the hosting
        // activity's, decide what happens.
        activity.getOnBackPressedDispatcher().onBackPressed();

        return true;
    }
}
