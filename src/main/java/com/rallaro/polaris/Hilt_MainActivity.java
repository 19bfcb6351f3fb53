/*
 * Base activity that builds one ActivityComponentHolder on first use and exposes its component
 * through generatedComponent. The constructor registers a p_2 listener that runs once a context is
 * available. onCreate, but only when the application is also a ComponentProvider, asks the holder
 * for an x0_2, keeps it, and fills its s field with the default creation extras if that field is
 * empty. onDestroy empties the field again. ViewModel factories come from CommonHelpers, wrapped
 * around the superclass default.
 */
package com.rallaro.polaris;

import android.os.Bundle;

import androidx.appcompat.app.p_2;
import androidx.appcompat.app.x0_2;
import androidx.lifecycle.ViewModelProvider;

import com.rallaro.views.G2PBaseActivity;

import app.di.activity.ActivityComponentHolder;

import providers.ComponentProvider;

import app.util2.CommonHelpers;

public abstract class Hilt_MainActivity extends G2PBaseActivity
        implements ComponentProvider {

    public x0_2 viewModelHolder;
    public volatile ActivityComponentHolder componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_MainActivity() {
        addOnContextAvailableListener(
            new p_2(this, 5));
    }

    public final ActivityComponentHolder getComponentManager() {
        if (componentManager == null) {
            // The null check is repeated under the lock so that two threads racing past the first
            // check still create one holder. The volatile field lets the unlocked check see a
            // fully built holder.
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentHolder(this, 0);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return CommonHelpers.createActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().getComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplication() instanceof ComponentProvider) {
            x0_2 holder = getComponentManager().createViewModel();
            this.viewModelHolder = holder;
            if (holder.s == null) {
                holder.s = getDefaultViewModelCreationExtras();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewModelHolder != null) {
            viewModelHolder.s = null;
        }
    }
}
