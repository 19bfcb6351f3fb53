/*
 * Gives the concrete SessionKeeperService its SessionManager and SessionNameTracker in onCreate,
 * before the superclass onCreate runs. Both come from a service component that
 * getGeneratedComponent builds lazily.
 */
package com.rallaro.polaris.session;

import android.app.Service;

import app.di.activity.ServiceComponentManager;

import ed.ComponentProvider;

import app.enduser.SessionNameTracker;

import app.computerlist.AppComponent;

import app.session3.SessionManager;

public abstract class Hilt_SessionKeeperService extends Service implements ComponentProvider {
    public volatile ServiceComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final Object getGeneratedComponent() {
        // Double-checked locking on componentLock creates the manager once, even if several
        // threads ask for the component first.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return this.componentManager.getGeneratedComponent();
    }

    @Override
    public void onCreate() {
        // The flag stops a repeated onCreate on the same instance from fetching and reassigning
        // the fields.
        if (!this.injected) {
            this.injected = true;
            SessionKeeperService sessionKeeperService = (SessionKeeperService) this;
            AppComponent appComponent = (AppComponent) getGeneratedComponent();
            sessionKeeperService.session = (SessionManager) appComponent.sessionManager.get();
            sessionKeeperService.endUserRepository = (SessionNameTracker) appComponent.analyticsTracker.get();
        }
        super.onCreate();
    }
}
