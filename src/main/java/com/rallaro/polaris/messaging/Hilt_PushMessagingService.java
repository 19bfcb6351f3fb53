package com.rallaro.polaris.messaging;

import app.input.SingletonAction;

import app.computerlist.ConfigScope;

import di.ComponentHolder;

import com.google.firebase.messaging.FirebaseMessagingService;

import generated.ComponentProvider;

import push.HotSpotTexture;

public abstract class Hilt_PushMessagingService extends FirebaseMessagingService implements ComponentProvider {
  public volatile ComponentHolder componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // Double-checked locking on the volatile field, so only one ComponentHolder is ever created,
    // even under concurrent calls.
    if (this.componentManager == null)
      synchronized (this.componentManagerLock) {
        if (this.componentManager == null)
          this.componentManager = new ComponentHolder(this);
      }
    return this.componentManager.component();
  }

  @Override
  public void onCreate() {
    // Fields are injected before super.onCreate() runs. The flag keeps a second onCreate from
    // replacing them.
    if (!this.injected) {
      this.injected = true;
      HotSpotTexture hotSpotTexture = (HotSpotTexture)generatedComponent();
      PushMessagingService pushMessagingService = (PushMessagingService)this;
      // casts only to check the component's type
      ((ConfigScope)hotSpotTexture).getClass();
      pushMessagingService.pushNotificationBuilder = new SingletonAction(8);
    } 
    super.onCreate();
  }
}
