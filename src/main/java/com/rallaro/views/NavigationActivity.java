/*
 * Hosts the two top-level sections, My Computers and Settings, and switches between them through a
 * side drawer on phones or a tablet container on large screens. Shared state lives in the
 * PaintState singleton. Its cache field holds the current ResumableScreen, which receives this
 * activity's pause, resume and refresh calls. Its paint field names the section that onStart
 * restores, and blendMode records the last tablet fragment id. onCreate resets that state and
 * registers with the pending listener registry, and onDestroy unregisters. Section changes come
 * from the drawer click listener or from onStart, and both go through selectSection, which picks
 * the phone or tablet path.
 */
package com.rallaro.views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.ActionMarker;
import com.rallaro.utils.NavigationAdapter;
import com.rallaro.utils.NavigationItem;
import com.rallaro.utils.ResumableScreen;

import app.common.DefaultTab;
import app.common.PaintState;
import app.common.TaggedDispatcher;

import app.computerlist.ListenerRegistry;

import config.AppConfig;

import app.ui2.BiometricCompatUtils;

import java.util.ArrayList;

import android.widget.AdapterView;

import app.log.Logger2;

import app.ui.SettingsNavigator;

public class NavigationActivity
        extends G2PBaseActivity
        implements ActionMarker {

    /**
     * Named reference to this activity, passed to the drawer adapter in onCreate.
     */
    public final NavigationActivity activity = this;
    /**
     * The drawer fields are set only in the phone branch of onCreate and stay null on large
     * screens, so later callers check the toggle and adapter for null.
     */
    public ListView drawerList = null;
    public DrawerLayout drawerLayout = null;

    public ActionBarDrawerToggle drawerToggle =
            null;

    public ActionBar actionBar = null;

    public View actionBarView = null;
    public View progressBar;

    public final OnBackPressedCallback backCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Without a cached screen the task is always moved to the back.
                    ResumableScreen screen = (ResumableScreen) PaintState.getInstance().cache;
                    if (screen == null || !screen.isAvailable()) {
                        moveTaskToBack(true);
                    }
                }
            };

    /**
     * Stores the section id in PaintState.blendMode and swaps a fresh TabletsBaseFragment into the
     * tablet container. commitAllowingStateLoss lets the swap run even after state has been saved,
     * but then the swap may not survive a restore.
     */
    public final void showTabletFragment(int id) {

        PaintState.getInstance().blendMode = id;

        TabletsBaseFragment frag = new
                TabletsBaseFragment();

        frag.setArguments(null);

        FragmentManager fm =
                getSupportFragmentManager();

        FragmentTransaction ft =
                fm.beginTransaction();

        ft.replace(R.id.temp_container_tablet, frag,
                null);

        ft.commitAllowingStateLoss();
    }

    /**
     * Refreshes the cached screen, shows the action bar and opens the section on the layout in
     * use. Any value other than kMyComputers or kSettings only triggers the refresh. For example,
     * kSettings on a phone calls showPhoneFragment(1) and highlights drawer row 1. This method
     * does not write PaintState.paint.
     */
    public final void
    selectSection(DefaultTab title) {

        Object paintRef =
                PaintState.getInstance().cache;

        if (paintRef != null) {

            ((ResumableScreen)
                    paintRef).refresh();
        }

        if (title == DefaultTab.kMyComputers) {

            getSupportActionBar().show();

            if (RallaRoApplication.instance.largeScreen) {

                showTabletFragment(R.id.myComputers);

            } else {

                showPhoneFragment(0);

                // The drawer is unlocked on this path; the Settings path leaves its lock mode as
                // it is.
                drawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_UNLOCKED
                );

                // The adapter exists only after the phone branch of onCreate. The highlighted row
                // index matches the id passed to showPhoneFragment.
                if (drawerAdapter != null) {

                    drawerAdapter.selectedPosition = 0;

                    drawerAdapter.notifyDataSetChanged();
                }
            }

        } else if (title == DefaultTab.kSettings) {

            getSupportActionBar().show();

            if (RallaRoApplication.instance.largeScreen) {

                showTabletFragment(R.id.settings);

            } else {

                showPhoneFragment(1);

                if (drawerAdapter != null) {

                    drawerAdapter.selectedPosition = 1;

                    drawerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adapter over the drawer rows built in onCreate; null on large screens.
     */
    public NavigationAdapter drawerAdapter =
            null;

    /**
     * Id 0 replaces the phone content frame with a new MyComputersFragment tagged "MyComputers".
     * Id 1 hands over to a new SettingsNavigator by calling its onResume. Any other id only
     * refreshes the cached screen.
     */
    public final void showPhoneFragment(int id) {

        Object paintRef =
                PaintState.getInstance().cache;

        if (paintRef != null) {

            ((ResumableScreen)
                    paintRef).refresh();
        }

        FragmentManager fm;
        FragmentTransaction ft;

        switch (id) {

            case 0:

                MyComputersFragment mcFrag =
                        new MyComputersFragment();

                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();

                ft.replace(R.id.content_frame, mcFrag,
                        "MyComputers");

                ft.commitAllowingStateLoss();
                break;

            case 1:

                new SettingsNavigator(this).onResume();
                break;
        }
    }

    /**
     * Forwards configuration changes to the drawer toggle so its indicator follows them; large
     * screens have no toggle.
     */
    @Override
    public final void onConfigurationChanged(
            Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {

            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public final void onCreate(
            Bundle savedInstanceState) {

        EdgeToEdge.enable(this);

        Logger2.debug("NavigationActivity:onCreate");

        super.onCreate(savedInstanceState);

        // When BiometricCompatUtils.isAlwaysFinishActivitiesEnabled reports true, the activity
        // finishes before touching shared state, the layout or any listener.
        if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {

            finish();
            return;
        }

        TaggedDispatcher.getInstance()
                .setActivity(this);

        // Start from the "My Computers" section with no screen attached.
        PaintState paintState = PaintState.getInstance();
        paintState.cache = null;
        paintState.blendMode = -1;
        paintState.paint = DefaultTab.kMyComputers;
        ((ListenerRegistry) paintState.pending).clear();

        ((ListenerRegistry) PaintState.getInstance().pending)
                .registerListener(this);

        // Inflated for both layouts but attached to the action bar only on phones, where it starts
        // hidden.
        actionBarView =
                getLayoutInflater().inflate(
                        R.layout.actionbar_phone,
                        null
                );

        actionBar = getSupportActionBar();

        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.actionbar
        ));

        // Phone layout: drawer rows come from the drawer_components string array, each paired by
        // index with an icon, and an ActionBarDrawerToggle is bound to the home button.
        if (!RallaRoApplication.instance.largeScreen) {

            setContentView(
                    R.layout.navigation_layout_phone
            );

            actionBar.setDisplayOptions(26);

            actionBarView.findViewById(
                    R.id.action_bar_logo
            );

            actionBarView.setVisibility(
                    View.GONE
            );

            actionBar.setCustomView(actionBarView);

            clearToolbarInsets();
            actionBar.setDisplayHomeAsUpEnabled(true);

            drawerList = (ListView)
                    findViewById(R.id.left_drawer);

            String[] items = getResources().getStringArray(
                    R.array.drawer_components);

            // The loop below indexes this array by position in the string array, so
            // drawer_components must not hold more than two entries or icons[i] throws
            // ArrayIndexOutOfBoundsException.
            int[] icons = {
                    R.drawable.icon_mycomputers_active,
                    R.drawable.icon_settings_active
            };

            ArrayList<NavigationItem> navItems =
                    new ArrayList<NavigationItem>();

            for (int i = 0; i < items.length; ++i) {

                NavigationItem nav =
                        new NavigationItem();

                nav.title = items[i];
                nav.iconRes = icons[i];

                navItems.add(nav);
            }

            drawerAdapter =
                    new NavigationAdapter(
                            activity, navItems
                    );

            drawerList.setAdapter(drawerAdapter);

            drawerLayout =
                    (DrawerLayout) findViewById(
                            R.id.drawer_layout
                    );

            // Row clicks select the section and close the drawer.
            drawerList.setOnItemClickListener(
                    drawerItemClickListener
            );

            drawerToggle =
                    new ActionBarDrawerToggle(
                            this, drawerLayout,
                            R.string.my_Computers, R.string.close_Button
                    );

            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerLayout.setDrawerListener(drawerToggle);

            RelativeLayout sliderParent =
                    (RelativeLayout) findViewById(
                            R.id.slider_parent
                    );

        } else {

            // Tablet layout has no drawer, so every drawer field stays null.
            setContentView(
                    R.layout.navigation_layout_tablet
            );
        }

        BiometricCompatUtils.setImportantForAccessibility(
                findViewById(android.R.id.content),
                false
        );

        BiometricCompatUtils.setLightSystemBars(getWindow());

        // Looked up after setContentView so that whichever layout was set is searched;
        // findViewById gives null if that layout lacks the view.
        progressBar = findViewById(
                R.id.progressBar
        );

        if (AppConfig.getInstance().hasSession) {

            TaggedDispatcher.getInstance()
                    .promptToSavePassword(
                            AppConfig.getInstance().hasSession,
                            this
                    );
        }

        // Added last, with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    /**
     * Unregisters from the shared pending registry so the singleton stops holding this activity
     * once it is gone.
     */
    @Override
    public final void onDestroy() {

        ((ListenerRegistry) PaintState.getInstance().pending)
                .unregisterListener(this);

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(
            MenuItem item) {

        // The home button toggles the start drawer unless its lock mode forbids it; the press
        // counts as handled even when the lock mode blocked any change.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the cached screen before the activity's own onPause; with no cached screen nothing is
     * forwarded.
     */
    @Override
    public final void onPause() {

        Object paintRef =
                PaintState.getInstance().cache;

        if (paintRef != null) {
            ((ResumableScreen)
                    paintRef).onPause();
        }

        super.onPause();
    }

    /**
     * Syncs the drawer indicator with the drawer's open or closed state once creation, including
     * state restore, has finished.
     */
    @Override
    public final void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Resumes the cached screen before the framework's onResume, mirroring onPause.
     */
    @Override
    public final void onResume() {

        Object paintRef =
                PaintState.getInstance().cache;

        if (paintRef != null) {
            ((ResumableScreen)
                    paintRef).onResume();
        }

        super.onResume();
    }

    /**
     * Each start with a session id reopens the section saved in PaintState.paint. onCreate sets
     * that field to kMyComputers, so the first start shows My Computers. Without a session id, or
     * with any other tab value, nothing is selected.
     */
    @Override
    public final void onStart() {

        super.onStart();

        if ((String) AppConfig.getInstance().sessionId != null) {

            if (PaintState.getInstance().paint ==
                    DefaultTab.kMyComputers) {

                selectSection(
                        DefaultTab.kMyComputers
                );

            } else if (
                    PaintState.getInstance().paint ==
                            DefaultTab.kSettings) {

                selectSection(
                        DefaultTab.kSettings
                );
            }
        }
    }

    /**
     * Any tag other than an Integer 0, including a null tag, selects Settings.
     */
    public final AdapterView.OnItemClickListener
            drawerItemClickListener =
            (parent, view, position, id) -> {
                // The row tag is 0 for My Computers and 1 for Settings (see NavigationAdapter).
                selectSection(Integer.valueOf(0).equals(view.getTag()) ?
                        DefaultTab.kMyComputers : DefaultTab.kSettings);
                drawerLayout.closeDrawer(GravityCompat.START);
            };
}
