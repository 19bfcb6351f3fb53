// Stand-in for the Qualtrics Digital SDK: the callback of an intercept evaluation.
package com.qualtrics.digital;

public interface IQualtricsCallback {
    void run(TargetingResult result);
}
