/*
 * Interpolates a RevealInfo's center and radius between the start and end values at the given
 * fraction, and writes the result into one scratch object owned by the evaluator.
 */
package app.reveal;

import android.animation.TypeEvaluator;

import bundle.BundleUtils;

public final class CircularRevealEvaluator implements TypeEvaluator {

    public static final CircularRevealEvaluator INSTANCE = new CircularRevealEvaluator();
    /**
     * Every evaluate call returns this same object, so a result is valid only until the next call,
     * even across animations that share INSTANCE.
     */
    public final RevealInfo scratch = new RevealInfo();

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        RevealInfo from = (RevealInfo) startValue;
        RevealInfo to = (RevealInfo) endValue;

        // Interpolate each reveal component and reuse the scratch instance.
        float x = BundleUtils.lerp(from.centerX, to.centerX, fraction);
        float y = BundleUtils.lerp(from.centerY, to.centerY, fraction);
        float radius = BundleUtils.lerp(from.radius, to.radius, fraction);

        RevealInfo result = scratch;
        result.centerX = x;
        result.centerY = y;
        result.radius = radius;
        return result;
    }
}
