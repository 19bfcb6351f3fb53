/*
 * Base dialog fragment that gives EndSessionDialog a wrapped context and its endSessionHandler.
 * Either onAttach overload first creates the ComponentContextWrapper, then injects. Injection
 * builds the ComponentManager on first use, reads the fragment component, and takes the
 * SessionManager from the sessionManager provider of the session component. The component manager,
 * wrapper and injected flag are shared by all these methods, and each is set up at most once per
 * instance.
 */
package com.rallaro.polaris.attended;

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

import app.computerlist.AppComponent;
import app.computerlist.FragmentComponent;

import app.session3.SessionManager;

public abstract class Hilt_EndSessionDialog extends DialogFragment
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
        // This check covers the deprecated Activity path. It fails when a wrapper built for one
        // activity would be reused after attaching to another.
        CloseUtils.checkState(componentContext == null
            || ComponentManager.findActivity(componentContext) == activity, "onAttach called "
            + "multiple times with different Context! Hilt Fragments should not be "
            + "retained.");
        initComponentContext();
        injectFragment();
    }

    @Override
    public final Context getContext() {
        // The raw context is null only before attach or after detach. If it is null and
        // hasContextWrapper was not set, null is returned; otherwise the cached or newly made
        // wrapper is returned.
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
        // Double-checked creation: the lock stops two threads from each building a manager, and
        // volatile publishes the finished object to the unlocked read.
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
        // A new wrapper is built on every call, around the inflater rather than componentContext.
        // The clone replaces the superclass inflater.
        return inflater
            .cloneInContext(new ComponentContextWrapper(inflater, this));
    }

    public final void initComponentContext() {
        if (componentContext == null) {
            componentContext = new ComponentContextWrapper(super.getContext(), this);
            hasContextWrapper = BundleUtils.isContextWrapper(super.getContext());
        }
    }

    public final void injectFragment() {
        // The injected flag is set first, so a repeated attach or a failed lookup never leads to a
        // second assignment of endSessionHandler.
        if (!injected) {
            injected = true;
            FragmentComponent component = (FragmentComponent) generatedComponent();
            EndSessionDialog fragment = (EndSessionDialog) this;
            fragment.endSessionHandler = (SessionManager) ((AppComponent) component.activityComponent.sessionComponent)
                    .sessionManager.get();
        }
    }
}
