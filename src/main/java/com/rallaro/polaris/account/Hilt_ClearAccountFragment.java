/*
 * Base dialog fragment that wraps its context in a ComponentContextWrapper and fills
 * ClearAccountFragment's account field from the component graph. Both onAttach overloads create
 * the wrapper once and then inject once. Injection builds a ComponentManager lazily, casts its
 * component to a FragmentComponent, and takes the AccountManager from the tokenProvider of the
 * session component. getContext and onGetLayoutInflater hand out wrapper contexts instead of the
 * raw ones.
 */
package com.rallaro.polaris.account;

import app.account.AccountManager;
import app.computerlist.AppComponent;
import app.computerlist.FragmentComponent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import components.ComponentManager;
import components.ComponentContextWrapper;

import checks.CloseUtils;

import providers.ComponentProvider;

import support.BundleUtils;

import app.util2.CommonHelpers;


public abstract class Hilt_ClearAccountFragment extends DialogFragment
        implements ComponentProvider {

    public boolean hasContextWrapper;
    public ComponentContextWrapper componentContext;
    public volatile ComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        injectFragment();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Once a wrapper exists, the activity found from it must be the one now attaching.
        // Attaching to a different activity fails this check instead of keeping the old wrapper.
        CloseUtils.checkState(componentContext == null
            || ComponentManager.findActivity(componentContext) == activity, "onAttach called "
            + "multiple times with different Context! Hilt Fragments should not be "
            + "retained.");
        initComponentContext();
        injectFragment();
    }

    @Override
    public final Context getContext() {
        // The result is null only when there is no base context and hasContextWrapper was left
        // false. In every other case the wrapper is built here if needed and returned.
        if (super.getContext() == null && !hasContextWrapper) {
            return null;
        } else {
            initComponentContext();
        }
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return CommonHelpers.createFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ComponentManager(this);
                }
            }
        }
        return componentManager.getComponent();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater
            .cloneInContext(new ComponentContextWrapper(inflater, this));
    }

    /**
     * This runs effectively once, because componentContext never goes back to null. Later calls
     * keep the first wrapper and the first hasContextWrapper value.
     */
    public final void initComponentContext() {
        if (componentContext == null) {
            componentContext = new ComponentContextWrapper(super.getContext(), this);
            hasContextWrapper = BundleUtils.isContextWrapper(super.getContext());
        }
    }

    public final void injectFragment() {
        // The flag is set before the lookup, so a second onAttach does not inject again. If the
        // lookup throws, no later attach retries it.
        if (!injected) {
            injected = true;
            FragmentComponent component =
                    (FragmentComponent) generatedComponent();
            ClearAccountFragment fragment = (ClearAccountFragment) this;
            fragment.account = (AccountManager) ((AppComponent) component.activityComponent.sessionComponent)
                    .tokenProvider.get();
        }
    }
}
