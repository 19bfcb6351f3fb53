/*
 * Connects the combo-keys dialog to its dependency graph. Either onAttach overload builds the
 * wrapper context on the first attach only and then calls inject, which runs once and sets the
 * dialog's input controller from the activity-scoped bindings. getContext and onGetLayoutInflater
 * expose that wrapper, and generatedComponent lazily creates one ActivityComponentManager under a
 * lock.
 */
package com.rallaro.polaris.remotecontrol.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import compat.BundleUtils;

import app.computerlist.FragmentComponent;

import di.ActivityComponentManager;
import di.ComponentContextWrapper;

import app.keyboard.RemoteControlInputController;

import app.util2.CommonHelpers;

import preconditions.CloseUtils;

import com.rallaro.polaris.ui.EscDialogFragment;

import generated.ComponentProvider;

public abstract class Hilt_ComboKeysDialogFragment extends EscDialogFragment implements ComponentProvider {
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
   * The first call fixes both the wrapper and the getContext behavior flag, and later attaches
   * reuse them.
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
    // The check fails if an earlier attach wrapped a different activity, because the injected
    // controller would be tied to it.
    CloseUtils.checkState((contextWrapper == null || ActivityComponentManager.unwrap(contextWrapper) == activity), "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public final Context getContext() {
    // A detached dialog returns null unless the fix is disabled, in which case the kept wrapper is
    // returned.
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
      // The controller comes from the activity component, so it is shared with anything else
      // injected in that activity scope.
      FragmentComponent hotSpotTexture = (FragmentComponent)generatedComponent();
      ((ComboKeysDialogFragment)this).remoteKeyAndMotionEventHandler = (RemoteControlInputController)hotSpotTexture.activityComponent.remoteControlInputController.get();
    } 
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views receive the wrapper context so they can resolve the fragment's component.
    return result.cloneInContext(new ComponentContextWrapper(result, this));
  }
}
