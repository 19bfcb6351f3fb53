/*
 * Base fragment for ReconnectingFragment that provides a wrapped context and a lazily created
 * ComponentManager, yet assigns no fields. Both onAttach overloads create the
 * ComponentContextWrapper once, then, on the first attach only, fetch the component and cast it
 * and this fragment to their expected types. A wrong component or fragment type therefore fails at
 * attach with a ClassCastException. getContext returns the wrapper, and onGetLayoutInflater
 * returns an inflater cloned onto a new wrapper.
 */
package com.rallaro.polaris.attended.view.reconnect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import components.ComponentManager;
import components.ComponentContextWrapper;

import checks.CloseUtils;

import providers.ComponentProvider;

import support.BundleUtils;

import app.util2.CommonHelpers;

import reconnection.ReconnectingFragmentComponent;

public abstract class Hilt_ReconnectingFragment extends Fragment implements ComponentProvider {
    public ComponentContextWrapper componentContext;
    public boolean hasContextWrapper;
    public volatile ComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        // The flag limits the lookup and casts to the first attach, whichever overload runs first.
        // It is set before the lookup, so a throwing lookup is not retried.
        if (!injected) {
            injected = true;
            // Nothing is injected; only the component and fragment types are checked.
            ReconnectingFragmentComponent component = (ReconnectingFragmentComponent) generatedComponent();
            ReconnectingFragment fragment = (ReconnectingFragment) this;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Once a wrapper exists, the activity found from it must match the attaching activity, or
        // the check fails instead of reusing a wrapper from another activity.
        CloseUtils.checkState(componentContext == null
                        || ComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initComponentContext();
        if (!injected) {
            injected = true;
            // Nothing is injected; only the component and fragment types are checked.
            ReconnectingFragmentComponent component = (ReconnectingFragmentComponent) generatedComponent();
            ReconnectingFragment fragment = (ReconnectingFragment) this;
        }
    }

    @Override
    public final Context getContext() {
        // Null is returned only when the raw context is gone and hasContextWrapper is false.
        // Otherwise the wrapper is created if missing and returned.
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
        // Checked again under the lock so that concurrent first calls build a single manager. The
        // volatile field makes the built manager visible without locking.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ComponentManager(this);
                }
            }
        }
        return componentManager.getComponent();
    }

    /**
     * componentContext is never reset, so the first wrapper and the first hasContextWrapper value
     * last for the whole instance.
     */
    public final void initComponentContext() {
        if (componentContext == null) {
            componentContext =
                    new ComponentContextWrapper(super.getContext(), this);
            hasContextWrapper = BundleUtils.isContextWrapper(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // A fresh wrapper is made on every call, around the inflater instead of componentContext,
        // and the clone replaces the superclass inflater.
        return inflater
                .cloneInContext(new ComponentContextWrapper(inflater, this));
    }
}
