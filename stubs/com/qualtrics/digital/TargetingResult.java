// Stand-in for the Qualtrics Digital SDK: the outcome of an intercept evaluation.
package com.qualtrics.digital;

public final class TargetingResult {
    private final String interceptId;
    private final boolean passed;
    private final String surveyUrl;

    public TargetingResult(String interceptId, boolean passed) {
        this(interceptId, passed, null);
    }

    /** surveyUrl: the page of the survey that a passed result shows. */
    public TargetingResult(String interceptId, boolean passed, String surveyUrl) {
        this.interceptId = interceptId;
        this.passed = passed;
        this.surveyUrl = surveyUrl;
    }

    public boolean passed() {
        return passed;
    }

    public String getInterceptID() {
        return interceptId;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }
}
