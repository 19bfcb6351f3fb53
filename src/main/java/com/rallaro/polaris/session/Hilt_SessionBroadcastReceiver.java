/*
 * Fills the SessionManager field of the concrete SessionBroadcastReceiver the first time a
 * broadcast arrives, taking it from the application's generated component. Injection sits behind
 * double-checked locking on a volatile flag, so concurrent first deliveries inject only once and
 * later deliveries skip the lock.
 */
package com.rallaro.polaris.session;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ed.ComponentProvider;

import app.util2.CommonHelpers;

import app.computerlist.AppComponent;
import app.computerlist.ApplicationComponent;

import app.session3.SessionManager;

public abstract class Hilt_SessionBroadcastReceiver extends BroadcastReceiver {
    public volatile boolean injected = false;
    public final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!this.injected) {
            synchronized (this.lock) {
                // Checked again under the lock because another thread may have finished injecting
                // while this one waited.
                if (!this.injected) {
                    Application application = CommonHelpers.getApplication(context.getApplicationContext());
                    boolean isProvider = application instanceof ComponentProvider;
                    Class applicationClass = application.getClass();
                    // If the application is not a ComponentProvider, there is nowhere to get the
                    // session from, so the receiver fails with the application class in the
                    // message.
                    if (!isProvider) {
                        throw new IllegalArgumentException("Hilt BroadcastReceiver must be attached to an @HiltAndroidApp Application. Found: " + applicationClass);
                    }
                    ApplicationComponent sessionComponent = (ApplicationComponent) ((ComponentProvider) application).getGeneratedComponent();
                    ((SessionBroadcastReceiver) this).session = (SessionManager) ((AppComponent) sessionComponent).sessionManager.get();
                    // The flag is written after the field, so a thread that reads true through the
                    // volatile flag also sees the assigned session.
                    this.injected = true;
                }
            }
        }
    }
}
