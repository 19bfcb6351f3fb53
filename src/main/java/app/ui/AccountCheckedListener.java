/*
 * Handles the switch toggles on the account settings screen. One class serves two switches and
 * chooses its action by the mode given at construction: mode 0 opens the survey, and any other
 * value toggles the page navigator.
 */
package app.ui;

import android.widget.CompoundButton;

import com.rallaro.views.SettingsBaseAccountFragment;

public final class AccountCheckedListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Fixed per instance; it selects the branch taken in onCheckedChanged.
     */
    public final int mode;
    public final SettingsBaseAccountFragment fragment;

    public AccountCheckedListener(SettingsBaseAccountFragment settingsBaseAccountFragment, int i) {
        this.mode = i;
        this.fragment = settingsBaseAccountFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0:
                this.fragment.showSurvey();
                return;
            default:
                this.fragment.pageNavigator.toggle();
                return;
        }
    }
}
