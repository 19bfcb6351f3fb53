/*
 * Base for the global settings preference fragment. On attach it wraps the host context in a
 * FragmentContextWrapper and injects the concrete GlobalSettingsFragment's fields from a lazily
 * built fragment component. Both onAttach overloads do the same two steps in order: set up the
 * wrapper, then inject. getContext and the layout inflater hand out wrapped contexts instead of
 * the raw one. The injected flag turns repeat attaches into no-ops, and the Activity overload
 * rejects reattaching to a different activity.
 */
package com.rallaro.polaris.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceFragmentCompat;

import app.settings.SettingsDataStore;
import app.settings.SettingsLinkItem;

import app.di.activity.FragmentComponentManager;
import app.di.activity.FragmentContextWrapper;

import cg.Preconditions;

import ed.ComponentProvider;

import h.BundleUtils;

import config.AppConfig;

import app.logging.FileLogWriter;

import app.util2.CommonHelpers;

import app.computerlist.AppComponent;
import app.computerlist.FragmentComponent;

import app.common.ActivityHost;

public abstract class Hilt_GlobalSettingsFragment extends PreferenceFragmentCompat implements ComponentProvider {
    public FragmentContextWrapper contextWrapper;
    public boolean componentContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public Context getContext() {
        // Returns null only when there is no host context and componentContext is false. Otherwise
        // the wrapper is built if needed and returned in place of the raw context. After a detach,
        // an instance whose check came back true keeps handing out its old wrapper.
        if (super.getContext() == null && !this.componentContext) {
            return null;
        }
        initializeComponentContext();
        return this.contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return CommonHelpers.createFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object getGeneratedComponent() {
        // Created once under componentLock; the volatile field lets later calls skip the lock.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.getGeneratedComponent();
    }

    public void inject() {
        // Runs once per instance, so the second onAttach overload or a later reattach does not
        // reassign the fields.
        if (!this.injected) {
            this.injected = true;
            FragmentComponent globalSettingsComponent = (FragmentComponent) getGeneratedComponent();
            GlobalSettingsFragment globalSettingsFragment = (GlobalSettingsFragment) this;
            FragmentComponent settingsComponentImpl = globalSettingsComponent;
            // Both link items wrap the same activity taken from the activity component, with 1
            // passed for the privacy policy and 2 for the terms of service.
            AppCompatActivity activity = (AppCompatActivity) settingsComponentImpl.activityComponent.activity;
            globalSettingsFragment.privacyPolicy = new SettingsLinkItem(new ActivityHost(activity), 1);
            AppCompatActivity secondActivity = (AppCompatActivity) settingsComponentImpl.activityComponent.activity;
            globalSettingsFragment.termsOfService = new SettingsLinkItem(new ActivityHost(secondActivity), 2);
            // The remaining fields come from the app component, reached through the activity
            // component's sessionComponent.
            AppComponent appComponent = (AppComponent) settingsComponentImpl.activityComponent.sessionComponent;
            globalSettingsFragment.settingsDataStore = (SettingsDataStore) appComponent.deviceInfoStore.get();
            globalSettingsFragment.logfileWriter = (FileLogWriter) appComponent.routeStore.get();
            AppConfig appConfig = (AppConfig) appComponent.appConfig.get();
        }
    }

    public final void initializeComponentContext() {
        // The wrapper is built once, and componentContext keeps the BundleUtils result for the
        // context seen at that moment; getContext relies on that result later.
        if (this.contextWrapper == null) {
            this.contextWrapper = new FragmentContextWrapper(super.getContext(), this);
            this.componentContext = BundleUtils.checkContext(super.getContext());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Views inflated for this fragment get a FragmentContextWrapper tied to it instead of the
        // plain host context.
        return inflater.cloneInContext(new FragmentContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper contextWrapper = this.contextWrapper;
        // A wrapper left from an earlier attach must resolve to this same activity, so a fragment
        // retained across activities fails this check.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }
}
