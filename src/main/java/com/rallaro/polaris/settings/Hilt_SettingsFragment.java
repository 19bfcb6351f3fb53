/*
 * Settings fragment base layered on GlobalSettingsFragment, with its own context wrapper and
 * injection flag. Its final inject replaces the parent's: it assigns the same link items, data
 * store and log writer, and adds an AccountManager. Both onAttach overloads call the parent first,
 * then set up this class's wrapper and inject. The settingsInjected flag makes any repeat a no-op.
 */
package com.rallaro.polaris.settings;

import app.account.AccountManager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.SettingsDataStore;
import app.settings.SettingsLinkItem;

import app.di.activity.FragmentComponentManager;
import app.di.activity.FragmentContextWrapper;

import cg.Preconditions;

import h.BundleUtils;

import config.AppConfig;

import app.logging.FileLogWriter;

import app.computerlist.AppComponent;
import app.computerlist.FragmentComponent;

import app.common.ActivityHost;

public abstract class Hilt_SettingsFragment extends GlobalSettingsFragment {
    public FragmentContextWrapper settingsContextWrapper;
    public boolean settingsComponentContext;
    public boolean settingsInjected = false;

    @Override
    public final Context getContext() {
        // Same rule as the parent: null only when there is no host context and the check at setup
        // was false. Otherwise it returns this class's own wrapper, built on demand over
        // super.getContext().
        if (super.getContext() == null && !this.settingsComponentContext) {
            return null;
        }
        initializeSettingsContext();
        return this.settingsContextWrapper;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The inflater that comes back from the parent chain is cloned once more, with a wrapper
        // tied to this fragment.
        return inflater.cloneInContext(new FragmentContextWrapper(inflater, this));
    }

    public final void initializeSettingsContext() {
        if (this.settingsContextWrapper == null) {
            this.settingsContextWrapper = new FragmentContextWrapper(super.getContext(), this);
            this.settingsComponentContext = BundleUtils.checkContext(super.getContext());
        }
    }

    @Override
    public final void inject() {
        // Every inject() call on this instance lands in this final override, including one reached
        // from a parent onAttach, so this flag alone limits the assignments to a single run.
        if (!this.settingsInjected) {
            this.settingsInjected = true;
            FragmentComponent settingsComponent = (FragmentComponent) getGeneratedComponent();
            SettingsFragment settingsFragment = (SettingsFragment) this;
            FragmentComponent settingsComponentImpl = settingsComponent;
            AppCompatActivity activity = (AppCompatActivity) settingsComponentImpl.activityComponent.activity;
            settingsFragment.privacyPolicy = new SettingsLinkItem(new ActivityHost(activity), 1);
            AppCompatActivity secondActivity = (AppCompatActivity) settingsComponentImpl.activityComponent.activity;
            settingsFragment.termsOfService = new SettingsLinkItem(new ActivityHost(secondActivity), 2);
            AppComponent appComponent = (AppComponent) settingsComponentImpl.activityComponent.sessionComponent;
            settingsFragment.settingsDataStore = (SettingsDataStore) appComponent.deviceInfoStore.get();
            settingsFragment.logfileWriter = (FileLogWriter) appComponent.routeStore.get();
            AppConfig appConfig = (AppConfig) appComponent.appConfig.get();
            // This is the one field that the parent's injection body does not set.
            settingsFragment.account = (AccountManager) appComponent.tokenProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initializeSettingsContext();
        inject();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper contextWrapper = this.settingsContextWrapper;
        // Checks this class's own wrapper against the new activity, separately from any check the
        // parent makes.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeSettingsContext();
        inject();
    }
}
