package sdk.pendo.io.measure

import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.graphics.createBitmap
import com.google.android.material.button.MaterialButton
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

private data class Acc(
    var wSum: Double = 0.0,
    var aSum: Double = 0.0,
    var rSum: Double = 0.0,
    var gSum: Double = 0.0,
    var bSum: Double = 0.0,
    var n: Int = 0
)

// gamma exponent applied to the alpha weight of each pixel
private const val GAMMA = 1.0

private const val MAX_SIZE = 32
private const val DROP_ALPHA_LT = 8         // ignore tiny-alpha idle halos
private const val NEAR_TEXT_DIST = 24       // avoid counting pixels near text color

/**
 * Draws a proportionally scaled-down version of [view] into a 32px-max bitmap backed by
 * ARGB_8888, then selects the dominant color of its interior.
 *
 * Pixels with alpha below 8 and pixels close to the view's text color are skipped.
 * Alpha blending: each pixel contributes `w = (a/255)^GAMMA` to a running weight. The winning
 * histogram bin's RGB channels are gamma-weighted-averaged and alpha is plain-averaged.
 *
 * Returns `null` if the view has no size or no bin is dominant enough, and
 * [Color.TRANSPARENT] if no pixels were accepted (e.g. fully transparent view).
 */
fun extractDominantColor(view: View): Int? {
    val w = view.width
    val h = view.height
    if (w <= 0 || h <= 0) {
        return null
    }

    // --- Scale-preserving downscale (max dimension = 32)
    val scale = min(MAX_SIZE / w.toFloat(), MAX_SIZE / h.toFloat())
    // Example: a 100x50 view gives min(0.32, 0.64) = 0.32, so the bitmap is 32x16.
    val s = if (scale > 1f) 1f else scale // don't upscale small views
    val outW = max(1, (w * s).toInt())
    val outH = max(1, (h * s).toInt())

    // ARGB_8888 so transparent pixels are preserved.
    // draw(canvas) renders the view together with its descendants.
    val bmp = createBitmap(outW, outH)
    val canvas = Canvas(bmp)
    val save = canvas.save()
    canvas.scale(s, s)
    try {
        view.draw(canvas)
    } finally {
        canvas.restoreToCount(save)
    }

    // Interior sampling (skip outer ring so we don't bias toward background)
    val xStart = min(outW - 1, max(1, (outW * 0.18f).toInt()))
    val yStart = min(outH - 1, max(1, (outH * 0.18f).toInt()))
    val xEnd = max(xStart + 1, outW - xStart)
    val yEnd = max(yStart + 1, outH - yStart)

    // Try to learn the "text color" to avoid counting those pixels.
    val suspectTextColor = when (view) {
        is MaterialButton -> view.currentTextColor
        is TextView -> view.currentTextColor
        else -> null
    }

    val bins = HashMap<Int, Acc>(64)
    var kept = 0
    for (y in yStart until yEnd) {
        for (x in xStart until xEnd) {
            val c = bmp.getPixel(x, y)
            val a = Color.alpha(c)
            if (a < DROP_ALPHA_LT) {
                continue
            }

            // Ignore anything too close to the suspected text color (e.g., buttons)
            if (suspectTextColor != null && isNearColor(c, suspectTextColor)) {
                continue
            }

            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)

            // 15-bit histogram bin (5 bits per channel)
            val bin = ((r shr 3) shl 10) or ((g shr 3) shl 5) or (b shr 3)

            val acc = bins.getOrPut(bin) { Acc() }

            // With GAMMA at 1.0 this is just a/255, e.g. a = 128 gives about 0.502.
            val w = (a / 255.0).pow(GAMMA) // gamma-weighted contribution

            // Weighted average of channels
            acc.wSum += w
            acc.aSum += a
            acc.rSum += r * w
            acc.gSum += g * w
            acc.bSum += b * w
            acc.n += 1
            kept++
        }
    }

    bmp.recycle()

    if (kept == 0) {
        return Color.TRANSPARENT
    }
    val bestEntry = bins.maxByOrNull { it.value.wSum }
    val best = bestEntry?.value ?: return null

    // Every kept pixel has alpha >= 8, so the weight sum is positive whenever kept > 0; the 1.0
    // fallback only guards the division.
    val totalW = bins.values.sumOf { it.wSum }.takeIf { it > 0 } ?: 1.0
    val share = best.wSum / totalW

    // Gate: dominant bin must represent at least ~6% of the total accepted weight
    if (share < 0.06) {
        return null
    }

    var R = (best.rSum / best.wSum).roundToInt()
    var G = (best.gSum / best.wSum).roundToInt()
    var B = (best.bSum / best.wSum).roundToInt()
    // Alpha is a plain per-pixel mean over n, unlike RGB, which is divided by the weight sum.
    var A = (best.aSum / best.n).roundToInt()

    // Means of 0..255 values stay in range; the clamp is a guard on the rounding.
    R = R.coerceIn(0, 255)
    G = G.coerceIn(0, 255)
    B = B.coerceIn(0, 255)
    A = A.coerceIn(0, 255)
    return Color.argb(A, R, G, B)
}

private fun isNearColor(a: Int, b: Int): Boolean {
    val dr = Color.red(a) - Color.red(b)
    val dg = Color.green(a) - Color.green(b)
    val db = Color.blue(a) - Color.blue(b)
    // Compares squared RGB distance, so no square root is needed; alpha is ignored.
    return (dr * dr + dg * dg + db * db) < (NEAR_TEXT_DIST * NEAR_TEXT_DIST)
}
