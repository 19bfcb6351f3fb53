package com.rallaro.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import l6.ApplicationModule;
import l6.ComponentFactory;
import l6.DependencyContainer;
import l6.SchedulerModule;

import m6.BindingFactory;
import m6.ContextModule;

import n6.DoubleCheck;

import q6.UseCaseFactory;

import r6.EndUserFactory;
import r6.SessionFactory;

import s6.RepositoryModule;

import zd.Provider;

public final class AnalyticsHelper {
    public static AnalyticsHelper instance;
    public Context context;

    /**
     * Created on first call with context null. context must be assigned before createContainer or
     * logEvent is used.
     */
    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            AnalyticsHelper analyticsHelper = new AnalyticsHelper();
            analyticsHelper.context = null;
            instance = analyticsHelper;
        }
        return instance;
    }

    public DependencyContainer createContainer() {
        Context context = this.context;
        // Fails fast because every module below is built from this context.
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        DependencyContainer container = new DependencyContainer();
        // DoubleCheck-wrapped providers keep their first instance, so a container shares one
        // scheduler, one binding and one store.
        container.schedulerProvider = DoubleCheck.provider(SchedulerModule.INSTANCE);
        ContextModule contextModule = new ContextModule(context, 1);
        container.contextModule = contextModule;
        ContextModule wrappedContextModule = new ContextModule(contextModule, 0);
        container.bindingProvider = DoubleCheck.provider(new BindingFactory(contextModule, wrappedContextModule, 0));
        // contextModule is assigned above before it is read back here. Reordering these steps
        // would pass null into the modules.
        ContextModule currentContextModule = container.contextModule;
        container.repositoryModule = new RepositoryModule(currentContextModule, 1);
        Provider repositoryProvider = DoubleCheck.provider(new RepositoryModule(currentContextModule, 0));
        RepositoryModule repositoryModule = container.repositoryModule;
        // storeProvider goes into several factories below, so they all get the same cached store.
        Provider storeProvider = DoubleCheck.provider(new BindingFactory(repositoryModule, repositoryProvider, 1));
        container.storeProvider = storeProvider;
        ApplicationModule applicationModule = new ApplicationModule(1);
        ContextModule sharedContextModule = container.contextModule;
        ComponentFactory componentFactory = new ComponentFactory(sharedContextModule, storeProvider, applicationModule, 1);
        Provider schedulerProvider = container.schedulerProvider;
        Provider bindingProvider = container.bindingProvider;
        UseCaseFactory useCaseFactory = new UseCaseFactory(schedulerProvider, bindingProvider, componentFactory, storeProvider, storeProvider);
        SessionFactory sessionFactory = new SessionFactory(sharedContextModule, bindingProvider, storeProvider, componentFactory, schedulerProvider, storeProvider, storeProvider);
        EndUserFactory endUserFactory = new EndUserFactory(schedulerProvider, storeProvider, componentFactory, storeProvider);
        // Built last because it depends on the three factories above.
        container.runtimeProvider = DoubleCheck.provider(new ComponentFactory(useCaseFactory, sessionFactory, endUserFactory, 0));
        return container;
    }

    public void logEvent(String str, String str2) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        Bundle bundle = new Bundle();
        // The event carries one parameter, named by str2, with the string value "true".
        bundle.putString(str2, "true");
        firebaseAnalytics.a.zzh(str, bundle);
    }
}
