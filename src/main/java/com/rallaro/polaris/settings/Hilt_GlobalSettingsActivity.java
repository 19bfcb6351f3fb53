/*
 * Base for the global settings activity that lazily builds one ActivityComponentHolder and serves
 * both the generated component and a wrapped view-model factory from it. In onCreate it fetches a
 * view-model object from that holder and fills in its creation extras, and onDestroy clears them
 * again. componentManager and getGeneratedComponent share the same holder, which is created once
 * under componentLock.
 */
package com.rallaro.polaris.settings;

import android.os.Bundle;

import androidx.appcompat.app.p_2;
import androidx.appcompat.app.x0_2;
import androidx.lifecycle.ViewModelProvider;

import app.di.activity.ActivityComponentHolder;

import com.rallaro.views.G2PBaseActivity;

import ed.ComponentProvider;

import app.util2.CommonHelpers;

public abstract class Hilt_GlobalSettingsActivity extends G2PBaseActivity implements ComponentProvider {
    public x0_2 viewModelHolder;
    public volatile ActivityComponentHolder activityComponent;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_GlobalSettingsActivity() {
        addOnContextAvailableListener(new p_2(this, 2));
    }

    public final ActivityComponentHolder componentManager() {
        // Double-checked locking: because the field is volatile, later calls can skip the lock
        // once the holder exists.
        if (this.activityComponent == null) {
            synchronized (this.componentLock) {
                if (this.activityComponent == null) {
                    this.activityComponent = new ActivityComponentHolder(this, 0);
                }
            }
        }
        return this.activityComponent;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // View models for this activity are created through the CommonHelpers factory, which
        // receives the default factory to wrap.
        return CommonHelpers.createActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object getGeneratedComponent() {
        return componentManager().getGeneratedComponent();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Skipped when the application exposes no generated component; viewModelHolder then stays
        // null and onDestroy does nothing.
        if (getApplication() instanceof ComponentProvider) {
            x0_2 holder = componentManager().createViewModel();
            this.viewModelHolder = holder;
            // Extras are filled in only if they are not already set, so a value placed earlier is
            // kept.
            if (holder.s == null) {
                holder.s = getDefaultViewModelCreationExtras();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        x0_2 viewModelHolder = this.viewModelHolder;
        if (viewModelHolder != null) {
            // Drops the extras that onCreate stored, once the activity is destroyed.
            viewModelHolder.s = null;
        }
    }
}
