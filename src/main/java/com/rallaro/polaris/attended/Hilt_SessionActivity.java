/*
 * Base activity for SessionActivity that owns one ActivityComponentHolder, created lazily and
 * shared by generatedComponent and onCreate. A p_2 listener is registered in the constructor,
 * before any context exists. When the application implements ComponentProvider, onCreate stores
 * the holder's x0_2 and sets its s field to the default creation extras only if that field is
 * unset. onDestroy clears the field, and the ViewModel factory is built by CommonHelpers around
 * the superclass default.
 */
package com.rallaro.polaris.attended;

import android.os.Bundle;

import androidx.appcompat.app.p_2;
import androidx.appcompat.app.x0_2;
import androidx.lifecycle.ViewModelProvider;

import app.di.activity.ActivityComponentHolder;

import com.rallaro.polaris.ui.BaseActivity;

import providers.ComponentProvider;

import app.util2.CommonHelpers;

public abstract class Hilt_SessionActivity extends BaseActivity
        implements ComponentProvider {

    public x0_2 viewModelHolder;
    public volatile ActivityComponentHolder componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_SessionActivity() {
        addOnContextAvailableListener(
            new p_2(this, 1));
    }

    public final ActivityComponentHolder getComponentManager() {
        if (componentManager == null) {
            // The lock plus the second null check make racing callers share one holder, and
            // volatile makes the finished holder visible to the first check.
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
        // viewModelHolder is null when onCreate skipped setup because the application was not a
        // ComponentProvider. In that case nothing is cleared.
        if (viewModelHolder != null) {
            viewModelHolder.s = null;
        }
    }
}
