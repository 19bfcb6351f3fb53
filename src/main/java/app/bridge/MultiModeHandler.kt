/*
 * Packs a preference click listener, a Double-to-Double function and a corner-size helper into one
 * class, with behaviour chosen by kind. On click, kind 10 flips the value reported by
 * CommonUtils.isPasswordSaved. Kinds 20 and 21 apply two curves that invert each other, and other
 * kinds return values unchanged.
 */
package app.bridge

import androidx.preference.Preference
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ClampedCornerSize
import com.google.android.material.shape.CornerSize
import com.rallaro.utils.CommonUtils
import java.util.function.DoubleUnaryOperator

class MultiModeHandler(val kind: Int) : Preference.OnPreferenceClickListener, DoubleUnaryOperator {

    fun transformCornerSize(value: CornerSize): CornerSize {
        return if (value is AbsoluteCornerSize) {
            ClampedCornerSize(value.cornerSize)
        } else {
            value
        }
    }

    /**
     * Both curves act on the magnitude and copy the sign back, so negative inputs mirror positive
     * ones. Kind 21 turns 0.5 into about 0.214, and kind 20 maps that back to about 0.5.
     */
    override fun applyAsDouble(value: Double): Double {
        when (this.kind) {
            20 -> {
                val result: Double
                val magnitude: Double = Math.copySign(value, 1.0)
                // The kind-20 threshold 0.0031308 divided by 0.0773994 gives 0.04045, the kind-21
                // threshold, so the linear pieces of the two curves meet at matching points.
                result = if (magnitude >= 0.0031308049535603718) {
                    (Math.pow(
                        magnitude,
                        0.4166666666666667
                    ) - 0.05213270142180095) / 0.9478672985781991
                } else {
                    magnitude / 0.07739938080495357
                }
                return Math.copySign(result, value)
            }
            21 -> {
                val result: Double
                val magnitude: Double = Math.copySign(value, 1.0)
                result = if (magnitude >= 0.04045) {
                    Math.pow(magnitude * 0.9478672985781991 + 0.05213270142180095, 2.4)
                } else {
                    magnitude * 0.07739938080495357
                }
                return Math.copySign(result, value)
            }
            // Kinds 22 to 25 (the HLG and PQ transfer curves) are the library's colour spaces,
            // which it does not serve; they take the else branch.
            else -> {
                return value
            }
        }
    }

    /**
     * For kind 10 the method returns false after toggling, which lets the preference's default
     * click handling run. Other kinds return true without acting.
     */
    override fun onPreferenceClick(key: Preference): Boolean {
        if (this.kind != 10) {
            return true
        }
        CommonUtils.setPasswordSaved(!CommonUtils.isPasswordSaved())
        return false
    }
}
