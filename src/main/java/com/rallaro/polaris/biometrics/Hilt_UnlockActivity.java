/*
 * Base activity for UnlockActivity that extends AppCompatActivity directly and keeps one lazily
 * built ActivityComponentHolder for generatedComponent and onCreate. The constructor registers a
 * p_2 listener to run when a context becomes available. onCreate, when the application is a
 * ComponentProvider, keeps the holder's x0_2 and fills its s field from the default creation
 * extras if it is null. onDestroy resets that field, and the ViewModel factory comes from
 * CommonHelpers around the superclass default.
 */
package com.rallaro.polaris.biometrics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.p_2;
import androidx.appcompat.app.x0_2;
import androidx.lifecycle.ViewModelProvider;

import app.di.activity.ActivityComponentHolder;

import providers.ComponentProvider;

import app.util2.CommonHelpers;

public abstract class Hilt_UnlockActivity extends AppCompatActivity
        implements ComponentProvider {

    public x0_2 viewModelHolder;
    public volatile ActivityComponentHolder componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_UnlockActivity() {
        addOnContextAvailableListener(
            new p_2(this, 4));
    }

    public final ActivityComponentHolder getComponentManager() {
        if (componentManager == null) {
            // Re-checking under the lock keeps concurrent first calls to a single holder. Reads
            // outside the lock rely on the volatile field.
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
        // This is skipped when onCreate never created a holder because the application was not a
        // ComponentProvider.
        if (viewModelHolder != null) {
            viewModelHolder.s = null;
        }
    }
}
