/*
 * Singleton that sends Firebase Analytics events, each carrying a single parameter whose value is
 * the string "true".
 */
package com.rallaro.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsHelper {
    public static AnalyticsHelper instance;
    public Context context;

    /**
     * Created on first call with context null. context must be assigned before logEvent is used.
     */
    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            AnalyticsHelper analyticsHelper = new AnalyticsHelper();
            analyticsHelper.context = null;
            instance = analyticsHelper;
        }
        return instance;
    }

    public void logEvent(String str, String str2) {
        // The analytics instance is looked up from the stored context on every call. For example,
        // logEvent("x", "y") logs event x with parameter y set to "true".
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        Bundle bundle = new Bundle();
        bundle.putString(str2, "true");
        firebaseAnalytics.logEvent(str, bundle);
    }
}
