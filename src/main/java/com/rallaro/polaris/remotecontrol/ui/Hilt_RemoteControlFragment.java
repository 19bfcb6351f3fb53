/*
 * Connects the remote control screen to its dependency graph. On the first attach it wraps the
 * base context once and injects the settings store, the session and the input controller.
 * getContext and onGetLayoutInflater hand out component-aware contexts, and generatedComponent
 * builds a single ActivityComponentManager lazily under double-checked locking. The injected flag
 * and the null check on the wrapper make repeated attaches cheap, while the state check stops
 * reuse across different activities.
 */
package com.rallaro.polaris.remotecontrol.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import compat.BundleUtils;

import app.computerlist.ActivityComponent;
import app.computerlist.AppComponent;
import app.computerlist.FragmentComponent;

import di.ActivityComponentManager;
import di.ComponentContextWrapper;

import app.keyboard.RemoteControlInputController;

import app.session3.SessionManager;

import app.settings.SettingsDataStore;

import app.util2.CommonHelpers;

import preconditions.CloseUtils;

import generated.ComponentProvider;

public abstract class Hilt_RemoteControlFragment extends Fragment implements ComponentProvider {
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
   * Runs its body only once, so disableGetContextFix reflects the context seen at the first
   * attach.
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
    // A second attach with another activity fails because the wrapper and the injected objects
    // still point at the first activity.
    CloseUtils.checkState((contextWrapper == null || ActivityComponentManager.unwrap(contextWrapper) == activity), "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public final Context getContext() {
    // When detached, this returns null unless the fix is disabled, in which case the existing
    // wrapper is kept.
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
    // The volatile field plus the lock ensure that concurrent first calls create just one manager.
    if (this.componentManager == null)
      synchronized (this.componentManagerLock) {
        if (this.componentManager == null)
          this.componentManager = new ActivityComponentManager(this); 
      }  
    return this.componentManager.component();
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get a wrapper around the inflater's context so they can reach this fragment's
    // component.
    return result.cloneInContext(new ComponentContextWrapper(result, this));
  }

  public final void inject() {
    if (!this.injected) {
      this.injected = true;
      FragmentComponent remoteControlComponent = (FragmentComponent)generatedComponent();
      RemoteControlFragment remoteControlFragment = (RemoteControlFragment)this;
      // The input controller is activity-scoped, while the settings store and session come from
      // the app component behind sessionComponent.
      ActivityComponent activityScope = remoteControlComponent.activityComponent;
      AppComponent appComponent = (AppComponent)activityScope.sessionComponent;
      remoteControlFragment.settingsDataStore = (SettingsDataStore)appComponent.deviceInfoStore.get();
      remoteControlFragment.remoteKeyAndMotionEventHandler = (RemoteControlInputController)activityScope.remoteControlInputController.get();
      remoteControlFragment.session = (SessionManager)appComponent.sessionManager.get();
    } 
  }
}
