// Stand-in for the Qualtrics Digital SDK (com.qualtrics.digital), which no public registry serves.
// It keeps the project's ids and the properties the app sets. The survey service's answer, which
// of the project's intercepts are live, comes from the setting rallaro.qualtrics.intercepts (ids,
// comma-separated): a live intercept evaluates as passed and is displayed as a plain survey dialog
// naming it; any other does not pass and shows nothing.
package com.qualtrics.digital;

import android.app.AlertDialog;
import android.content.Context;
import java.util.Arrays;

public final class Qualtrics {
    private static final Qualtrics INSTANCE = new Qualtrics();

    public final Properties properties = new Properties();
    private String brandId;
    private String projectId;

    public static Qualtrics instance() {
        return INSTANCE;
    }

    public void initializeProject(String brandId, String projectId, Context context) {
        this.brandId = brandId;
        this.projectId = projectId;
    }

    public boolean isInitialized() {
        return projectId != null;
    }

    /** Whether the survey service has the intercept live for the initialized project. */
    private boolean isLive(String interceptId) {
        String live = System.getProperty("rallaro.qualtrics.intercepts", "");
        return isInitialized() && Arrays.asList(live.split(",")).contains(interceptId);
    }

    /** Answers the callback with whether the intercept is live. */
    public void evaluateIntercept(String interceptId, IQualtricsCallback callback) {
        callback.run(new TargetingResult(interceptId, isLive(interceptId)));
    }

    /** Shows the survey of a live intercept; returns whether it showed. */
    public boolean displayIntercept(Context context, String interceptId, int flags, boolean clearOnDismiss) {
        if (!isLive(interceptId)) {
            return false;
        }
        new AlertDialog.Builder(context).setTitle("Survey").setMessage(interceptId)
                .setPositiveButton(android.R.string.ok, null).show();
        return true;
    }

    /** The custom properties that targeting reads. */
    public static final class Properties {
        private final java.util.Map<String, String> values = new java.util.concurrent.ConcurrentHashMap<>();

        public void setString(String key, String value) {
            values.put(key, value);
        }

        public String getString(String key) {
            return values.get(key);
        }
    }
}
