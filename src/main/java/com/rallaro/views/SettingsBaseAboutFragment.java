/*
 * Shared base for the about screens. It holds the settings navigator, the inflated root view and
 * two PrivacyLinkListener instances, codes 0 and 1, which SettingsPhoneAboutFragment attaches to
 * its privacy and legal buttons.
 */
package com.rallaro.views;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.PrivacyLinkListener;
import app.ui.SettingsNavigator;

public class SettingsBaseAboutFragment extends
        Fragment {

    public SettingsNavigator presenter;

    public View rootView = null;

    public final PrivacyLinkListener
            privacyListener =
            new PrivacyLinkListener(this, 0);

    public final PrivacyLinkListener
            legalListener =
            new PrivacyLinkListener(this, 1);
}
