/*
 * Keeps a fragment's action bar in step with the navigation drawer. The mode picks the type the
 * stored fragment is cast to: 0 for the computer list, 1 for the phone about page, 2 for the phone
 * account page, and any other value for the phone legal notice. Opening the drawer sets that
 * fragment's hide flag and closing it clears the flag. Each callback then asks the fragment to
 * redraw its action bar.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.rallaro.R;
import com.rallaro.views.MyComputersFragment;
import com.rallaro.views.SettingsPhoneAboutFragment;
import com.rallaro.views.SettingsPhoneAccountFragment;
import com.rallaro.views.SettingsPhoneLegalNoticeFragment;

public final class DrawerToggleListener extends androidx.appcompat.app.ActionBarDrawerToggle {

    /**
     * Must match the runtime type of fragment, or the cast in each callback throws
     * ClassCastException.
     */
    public final int mode;
    public final Fragment fragment;

    public DrawerToggleListener(Fragment fragment, Activity activity, DrawerLayout drawerLayout, int i) {
        // For every mode, the my_Computers and close_Button strings become the drawer's
        // accessibility descriptions for open and close.
        super(activity, drawerLayout, R.string.my_Computers, R.string.close_Button);
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void onDrawerClosed(View view) {
        // super runs first, so the toggle updates its own indicator before the fragment redraws.
        super.onDrawerClosed(view);
        switch (this.mode) {
            case 0:
                MyComputersFragment myComputersFragment = (MyComputersFragment) this.fragment;
                myComputersFragment.logoMode = false;
                myComputersFragment.getString(R.string.my_Computers);
                myComputersFragment.updateActionBar();
                return;
            case 1:
                SettingsPhoneAboutFragment settingsPhoneAboutFragment = (SettingsPhoneAboutFragment) this.fragment;
                settingsPhoneAboutFragment.isActionBarHidden = false;
                // The phone settings fragments redraw through a static updateActionBar that takes
                // the fragment, while the computer list uses an instance method.
                SettingsPhoneAboutFragment.updateActionBar(settingsPhoneAboutFragment);
                return;
            case 2:
                SettingsPhoneAccountFragment settingsPhoneAccountFragment = (SettingsPhoneAccountFragment) this.fragment;
                settingsPhoneAccountFragment.backNavigationHidden = false;
                SettingsPhoneAccountFragment.updateActionBar(settingsPhoneAccountFragment);
                return;
            default:
                SettingsPhoneLegalNoticeFragment settingsPhoneLegalNoticeFragment = (SettingsPhoneLegalNoticeFragment) this.fragment;
                settingsPhoneLegalNoticeFragment.backNavigationHidden = false;
                SettingsPhoneLegalNoticeFragment.updateActionBar(settingsPhoneLegalNoticeFragment);
                return;
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        // Mirrors onDrawerClosed with the same casts, setting each flag to true instead of false.
        super.onDrawerOpened(view);
        switch (this.mode) {
            case 0:
                MyComputersFragment myComputersFragment = (MyComputersFragment) this.fragment;
                myComputersFragment.logoMode = true;
                myComputersFragment.updateActionBar();
                return;
            case 1:
                SettingsPhoneAboutFragment settingsPhoneAboutFragment = (SettingsPhoneAboutFragment) this.fragment;
                settingsPhoneAboutFragment.isActionBarHidden = true;
                SettingsPhoneAboutFragment.updateActionBar(settingsPhoneAboutFragment);
                return;
            case 2:
                SettingsPhoneAccountFragment settingsPhoneAccountFragment = (SettingsPhoneAccountFragment) this.fragment;
                settingsPhoneAccountFragment.backNavigationHidden = true;
                SettingsPhoneAccountFragment.updateActionBar(settingsPhoneAccountFragment);
                return;
            default:
                SettingsPhoneLegalNoticeFragment settingsPhoneLegalNoticeFragment = (SettingsPhoneLegalNoticeFragment) this.fragment;
                settingsPhoneLegalNoticeFragment.backNavigationHidden = true;
                SettingsPhoneLegalNoticeFragment.updateActionBar(settingsPhoneLegalNoticeFragment);
                return;
        }
    }
}
