/*
 * Holds density and font scale, and converts a packed Long through the converter after a check
 * that throws IllegalStateException.
 */
package r2

import s2.a_2

data class DensityWithConverter(
    val density: Float,
    val fontScale: Float,
    private val converter: a_2,
) : c_2 {
    override fun d(value: Long): Float {
        check(o_2.a(n_2.b(value), 4294967296L)) { "Only Sp can convert to Px" }
        return converter.a(n_2.c(value))
    }

    override fun o(): Float = density

    override fun t(): Float = fontScale
}
