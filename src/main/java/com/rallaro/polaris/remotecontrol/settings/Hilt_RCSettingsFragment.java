/*
 * Connects a preference settings screen to its dependency graph and fills its settings store,
 * session and account fields. Both onAttach overloads wrap the base context in a
 * ComponentContextWrapper and then call inject, which fills the fields only on the first attach.
 * getContext and onGetLayoutInflater hand out component-aware contexts, so lookups and inflated
 * views reach the fragment's component. That component comes from one ActivityComponentManager,
 * which generatedComponent builds lazily under a lock.
 */
package com.rallaro.polaris.remotecontrol.settings;

import app.account.AccountManager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceFragmentCompat;

import compat.BundleUtils;

import app.computerlist.AppComponent;
import app.computerlist.FragmentComponent;

import di.ActivityComponentManager;
import di.ComponentContextWrapper;

import generated.ComponentProvider;

import app.util2.CommonHelpers;

import preconditions.CloseUtils;

import app.session3.SessionManager;

import app.settings.SettingsDataStore;

public abstract class Hilt_RCSettingsFragment extends PreferenceFragmentCompat implements ComponentProvider {
  public ComponentContextWrapper componentContext;

  public volatile ActivityComponentManager componentManager;

  public boolean disableGetContextFix;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  /**
   * Only the first call builds the wrapper, so later attaches keep it. disableGetContextFix is
   * read from the same base context at that moment.
   */
  public final void initializeComponentContext() {
    if (this.componentContext == null) {
      this.componentContext = new ComponentContextWrapper(super.getContext(), this);
      this.disableGetContextFix = BundleUtils.isGetContextFixDisabled(super.getContext());
    } 
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ComponentContextWrapper contextWrapper = this.componentContext;
    // Re-attaching to a different activity than the one the wrapper holds fails here, because the
    // wrapper and the already injected fields would still belong to the first one.
    CloseUtils.checkState((contextWrapper == null || ActivityComponentManager.unwrap(contextWrapper) == activity), "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public final Context getContext() {
    // After detach the base context is null and null is returned, unless the fix is disabled, in
    // which case the kept wrapper is still handed out.
    if (super.getContext() == null && !this.disableGetContextFix)
      return null; 
    initializeComponentContext();
    return this.componentContext;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return CommonHelpers.createFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    if (this.componentManager == null)
      synchronized (this.componentManagerLock) {
        if (this.componentManager == null)
          this.componentManager = new ActivityComponentManager(this); 
      }  
    return this.componentManager.component();
  }

  public final void inject() {
    if (!this.injected) {
      this.injected = true;
      FragmentComponent authAction = (FragmentComponent)generatedComponent();
      RCSettingsFragment rCSettingsFragment = (RCSettingsFragment)this;
      // App-wide bindings are reached through the fragment component's activityComponent and its
      // sessionComponent cast to AppComponent. Each get() pulls from its provider at injection
      // time.
      AppComponent appComponent = (AppComponent)authAction.activityComponent.sessionComponent;
      rCSettingsFragment.settingsDataStore = (SettingsDataStore)appComponent.deviceInfoStore.get();
      rCSettingsFragment.session = (SessionManager)appComponent.sessionManager.get();
      rCSettingsFragment.account = (AccountManager)appComponent.tokenProvider.get();
    } 
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
    // Cloning the inflater into a wrapper makes views inflated by this fragment see the
    // component-aware context instead of the bare one.
    return result.cloneInContext(new ComponentContextWrapper(result, this));
  }
}
