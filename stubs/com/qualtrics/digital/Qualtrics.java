// Stand-in for the Qualtrics Digital SDK (com.qualtrics.digital), which no public registry serves.
// It keeps the project's ids and the properties the app sets; with no survey service behind it,
// every intercept evaluates as not passed and nothing is displayed.
package com.qualtrics.digital;

import android.content.Context;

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

    /** Answers the callback with a result that does not pass: no survey service is reachable. */
    public void evaluateIntercept(String interceptId, IQualtricsCallback callback) {
        callback.run(new TargetingResult(interceptId, false));
    }

    /** Shows nothing unless a passed result named the intercept; returns whether it showed. */
    public boolean displayIntercept(Context context, String interceptId, int flags, boolean clearOnDismiss) {
        return false;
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
