// Stand-in for the Qualtrics Digital SDK: the outcome of an intercept evaluation.
package com.qualtrics.digital;

public final class TargetingResult {
    private final String interceptId;
    private final boolean passed;

    public TargetingResult(String interceptId, boolean passed) {
        this.interceptId = interceptId;
        this.passed = passed;
    }

    public boolean passed() {
        return passed;
    }

    public String getInterceptID() {
        return interceptId;
    }

    /** The survey page of a passed intercept: a plain page naming it. */
    public String getSurveyUrl() {
        return passed ? "data:text/html,<p>Survey " + interceptId + "</p>" : null;
    }
}
