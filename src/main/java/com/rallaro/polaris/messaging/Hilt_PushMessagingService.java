/*
 * Fills the push messaging service's dependencies once, just before the messaging service starts.
 * generatedComponent lazily builds a single ServiceComponentManager and returns its component.
 * onCreate fetches that component on its first run, sets the notification builder on the concrete
 * service, and then runs the parent onCreate.
 */
package com.rallaro.polaris.messaging;

import app.input.SingletonAction;

import app.computerlist.ServiceComponentImpl;

import app.di.activity.ServiceComponentManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import generated.ComponentProvider;

import app.session3.ServiceComponent;

public abstract class Hilt_PushMessagingService extends FirebaseMessagingService implements ComponentProvider {
  public volatile ServiceComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // Double-checked locking on the volatile field, so only one ServiceComponentManager is ever created,
    // even under concurrent calls.
    if (this.componentManager == null)
      synchronized (this.componentManagerLock) {
        if (this.componentManager == null)
          this.componentManager = new ServiceComponentManager(this);
      }
    return this.componentManager.getGeneratedComponent();
  }

  @Override
  public void onCreate() {
    // The injected flag keeps a second onCreate on the same instance from injecting again.
    if (!this.injected) {
      this.injected = true;
      ServiceComponent serviceComponent = (ServiceComponent)generatedComponent();
      // The cast succeeds only if the running instance is a PushMessagingService subclass.
      PushMessagingService pushMessagingService = (PushMessagingService)this;
      // casts only to check the component's type
      ((ServiceComponentImpl)serviceComponent).getClass();
      // The builder is constructed here directly rather than taken from the component.
      pushMessagingService.pushNotificationBuilder = new SingletonAction(8);
    } 
    super.onCreate();
  }
}
