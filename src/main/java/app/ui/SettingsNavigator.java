/*
 * Drives the settings area: it records the current settings page in AppState and places the
 * matching fragment into the activity's content container. Construction resets the menu to My
 * Account, makes this object the only AppState listener and marks Settings as the painted tab.
 * onResume shows the page named by the current menu item. isAvailable handles back presses,
 * stepping from Legal Notice to About, from About to Account, and from Account out to the tab that
 * was active before. Each show method picks tablet or phone fragments by the application's
 * largeScreen flag.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.ActionMarker;
import com.rallaro.utils.ResumableScreen;
import com.rallaro.views.NavigationActivity;
import com.rallaro.views.SettingsPhoneAboutFragment;
import com.rallaro.views.SettingsPhoneAccountFragment;
import com.rallaro.views.SettingsPhoneLegalNoticeFragment;
import com.rallaro.views.SettingsTabletAboutFragment;
import com.rallaro.views.SettingsTabletAccountFragment;
import com.rallaro.views.SettingsTabletLegalNoticeFragment;
import app.computerlist.ListenerIterator;
import app.computerlist.ListenerRegistry;
import app.common.AccountMenuItem;
import app.common.AppState;
import app.common.DefaultTab;
import app.common.PaintState;

import java.util.Iterator;

public final class SettingsNavigator implements ResumableScreen {

    /**
     * Each show method casts this to FragmentActivity and Activity, so it must be an activity of
     * that kind.
     */
    public final Context context;

    public SettingsNavigator(Context context) {
        this.context = context;
        // Construction always resets settings navigation to My Account, with My Computers as the
        // fallback tab.
        AppState appState = AppState.getInstance();
        appState.menuItem = AccountMenuItem.kMyAccount;
        appState.tab = DefaultTab.kMyComputers;
        ((ListenerRegistry) appState.listeners).clear();
        ((ListenerRegistry) AppState.getInstance().listeners).registerListener(this);
        PaintState.getInstance().cache = this;
        // Keep the tab that was active before Settings so back navigation can return to it.
        DefaultTab tab = (DefaultTab) PaintState.getInstance().paint;
        DefaultTab defaultTab = DefaultTab.kSettings;
        AppState currentState = AppState.getInstance();
        // If Settings was already the painted tab, the My Computers default set above is kept, so
        // back never returns to Settings itself. For example, if paint was My Computers, tab
        // becomes My Computers; if paint was Settings, tab stays the My Computers default.
        if (tab != defaultTab) {
            currentState.tab = tab;
        }
        // Written only after the old value was read, so the check above sees the tab that was
        // active before Settings.
        PaintState.getInstance().paint = defaultTab;
    }

    public final void showAbout() {
        Context context = this.context;
        FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        // Tablets use the content_tablet container and phones use content_frame; if the expected
        // container is missing, the method does nothing.
        if (RallaRoApplication.instance.largeScreen) {
            Activity activity = (Activity) context;
            if (activity.findViewById(R.id.content_tablet) != null) {
                SettingsTabletAboutFragment settingsTabletAboutFragment = new SettingsTabletAboutFragment();
                // The activity intent's extras become the fragment's arguments.
                settingsTabletAboutFragment.setArguments(activity.getIntent().getExtras());
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.content_tablet, settingsTabletAboutFragment, null);
                // commitAllowingStateLoss lets the swap happen even after the activity has saved
                // its state, at the cost of losing the change if the activity is restored from
                // that state.
                transaction.commitAllowingStateLoss();
                // The commit only schedules the transaction, so the presenter is set before the
                // fragment's lifecycle callbacks run.
                settingsTabletAboutFragment.presenter = this;
                return;
            }
        } else {
            Activity activity = (Activity) context;
            if (activity.findViewById(R.id.content_frame) != null) {
                SettingsPhoneAboutFragment settingsPhoneAboutFragment = new SettingsPhoneAboutFragment();
                settingsPhoneAboutFragment.setArguments(activity.getIntent().getExtras());
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, settingsPhoneAboutFragment, null);
                transaction.commitAllowingStateLoss();
                settingsPhoneAboutFragment.presenter = this;
            }
        }
    }

    public final void showAccount() {
        Context context = this.context;
        FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        if (RallaRoApplication.instance.largeScreen) {
            Activity activity = (Activity) context;
            if (activity.findViewById(R.id.content_tablet) != null) {
                SettingsTabletAccountFragment settingsTabletAccountFragment = new SettingsTabletAccountFragment();
                settingsTabletAccountFragment.setArguments(activity.getIntent().getExtras());
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.content_tablet, settingsTabletAccountFragment, null);
                transaction.commitAllowingStateLoss();
                settingsTabletAccountFragment.presenter = this;
                return;
            }
        } else {
            Activity activity = (Activity) context;
            if (activity.findViewById(R.id.content_frame) != null) {
                SettingsPhoneAccountFragment settingsPhoneAccountFragment = new SettingsPhoneAccountFragment();
                settingsPhoneAccountFragment.setArguments(activity.getIntent().getExtras());
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, settingsPhoneAccountFragment, null);
                transaction.commitAllowingStateLoss();
                settingsPhoneAccountFragment.presenter = this;
            }
        }
    }

    /**
     * Unlike About and Account, the legal notice fragments get no presenter reference.
     */
    public final void showLegalNotice() {
        Context context = this.context;
        FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        if (RallaRoApplication.instance.largeScreen) {
            Activity activity = (Activity) context;
            if (activity.findViewById(R.id.content_tablet) != null) {
                SettingsTabletLegalNoticeFragment settingsTabletLegalNoticeFragment = new SettingsTabletLegalNoticeFragment();
                settingsTabletLegalNoticeFragment.setArguments(activity.getIntent().getExtras());
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.content_tablet, settingsTabletLegalNoticeFragment, null);
                transaction.commitAllowingStateLoss();
                return;
            }
        } else {
            Activity activity = (Activity) context;
            if (activity.findViewById(R.id.content_frame) != null) {
                SettingsPhoneLegalNoticeFragment settingsPhoneLegalNoticeFragment = new SettingsPhoneLegalNoticeFragment();
                settingsPhoneLegalNoticeFragment.setArguments(activity.getIntent().getExtras());
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, settingsPhoneLegalNoticeFragment, null);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override // com.rallaro.utils.ResumableScreen
    public final boolean isAvailable() {
        // Returns true when the back press was handled. Any menu item other than the three
        // settings pages returns false, so the caller handles the press.
        if (((AccountMenuItem) AppState.getInstance().menuItem) == AccountMenuItem.kMyAccount) {
            // On My Account, back leaves Settings: AppState steps back, then each pending listener
            // is told to select the saved tab.
            AppState.getInstance().navigateBack();
            DefaultTab tab = (DefaultTab) AppState.getInstance().tab;
            // Iterates PaintState.pending through ListenerIterator, checking its delegate for more
            // items; the loop returns true once the items run out, including when there are none.
            Iterator it = ((ListenerRegistry) PaintState.getInstance().pending).iterator();
            while (true) {
                ListenerIterator listenerIterator = (ListenerIterator) it;
                if (!listenerIterator.delegate.hasNext()) {
                    return true;
                }
                ActionMarker actionMarker = (ActionMarker) listenerIterator.next();
                // Null entries are skipped, and each non-null entry is cast to NavigationActivity.
                if (actionMarker != null) {
                    ((NavigationActivity) actionMarker).selectSection(tab);
                }
            }
        } else if (((AccountMenuItem) AppState.getInstance().menuItem) == AccountMenuItem.kAbout) {
            // From About, back goes to Account; the page is shown before AppState steps back.
            showAccount();
            AppState.getInstance().navigateBack();
            return true;
        } else if (((AccountMenuItem) AppState.getInstance().menuItem) != AccountMenuItem.klegalNotice) {
            return false;
        } else {
            // From Legal Notice, back goes to About.
            showAbout();
            AppState.getInstance().navigateBack();
            return true;
        }
    }

    @Override // com.rallaro.utils.ResumableScreen
    public final void onPause() {
    }

    @Override // com.rallaro.utils.ResumableScreen
    public final void onResume() {
        // Reloads the page for the current item; any other item leaves the content unchanged.
        if (((AccountMenuItem) AppState.getInstance().menuItem) == AccountMenuItem.kMyAccount) {
            showAccount();
        } else if (((AccountMenuItem) AppState.getInstance().menuItem) == AccountMenuItem.kAbout) {
            showAbout();
        } else if (((AccountMenuItem) AppState.getInstance().menuItem) == AccountMenuItem.klegalNotice) {
            showLegalNotice();
        }
    }

    @Override // com.rallaro.utils.ResumableScreen
    public final void refresh() {
    }
}
