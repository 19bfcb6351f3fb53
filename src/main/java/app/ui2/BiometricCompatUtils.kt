package app.ui2

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.assertions.AssertionFailedError
import com.qualtrics.digital.Qualtrics
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Base for typeface creation helpers, plus assorted static utilities.
 */
abstract class BiometricCompatUtils {
    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(variant: Int)

    open fun createFromFontInfoWithFallback(
        context: Context,
        fonts: List<*>,
        style: Int,
    ): Typeface? {
        // Only subclasses that run on API 29 and above override this; the base always throws.
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    companion object {
        @JvmField
        @Volatile
        var dialogBuilder: AlertDialog.Builder? = null

        @JvmField
        var enabled: Boolean = false

        @JvmField
        var initialized: Boolean = false

        @JvmField
        var attached: Boolean = false

        @JvmField
        var started: Boolean = false

        @JvmField
        var finished: Boolean = false

        @JvmField
        var flagE: Boolean = false

        @JvmField
        var flagF: Boolean = false

        private const val TAG = "CryptoObjectUtils"
        private const val KEY_NAME = "androidxBiometric"

        /**
         * Fast approximate cube root, refined by two Newton steps.
         */
        @JvmStatic
        fun cbrt(x: Float): Float {
            // Rough starting estimate built from the raw float bits; it is only approximate, so
            // two Newton steps follow.
            val y = Float.fromBits(((x.toRawBits().toLong() and 0x1ffffffffL) / 3).toInt() + 709952852)
            // Newton step for y^3 = x: y - (y^3 - x) / (3y^2), written as y - (y - x/y^2) / 3.
            val x1 = y - (y - x / (y * y)) * 0.33333334f
            return x1 - (x1 - x / (x1 * x1)) * 0.33333334f
        }

        /**
         * Replaces each "%s" in [template] with the next argument; surplus arguments are appended in brackets.
         * The arguments array is rewritten in place with their string forms.
         */
        @JvmStatic
        fun lenientFormat(template: String, vararg args: Any?): String {
            @Suppress("UNCHECKED_CAST")
            val values = args as Array<Any?>
            // Arguments are stringified before formatting. Null becomes "null", and a throwing
            // toString is logged once and replaced by a placeholder.
            for (i in values.indices) {
                val arg = values[i]
                values[i] = if (arg == null) {
                    "null"
                } else {
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        // Identity hash and class name are used because the object's own toString
                        // just failed.
                        val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                        "<" + objectToString + " threw " + e.javaClass.name + ">"
                    }
                }
            }
            // Capacity guesses about 16 characters per argument; the builder grows if that is
            // short.
            val builder = StringBuilder(template.length + 16 * values.size)
            var templateStart = 0
            var i = 0
            while (i < values.size) {
                // Placeholders beyond the argument count stay literal: ("a %s b %s", 1) gives "a 1
                // b %s".
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[i])
                // Skips the two characters of "%s".
                templateStart = placeholderStart + 2
                ++i
            }
            builder.append(template, templateStart, template.length)
            // Surplus arguments: ("x %s", 1, 2, 3) gives "x 1 [2, 3]".
            if (i < values.size) {
                builder.append(" [")
                builder.append(values[i++])
                while (i < values.size) {
                    builder.append(", ")
                    builder.append(values[i++])
                }
                builder.append(']')
            }
            return builder.toString()
        }

        @JvmStatic
        fun lerp(start: Float, endInclusive: Float, fraction: Float): Float {
            // Not clamped: fraction 0 gives start, 1 gives endInclusive, and lerp(0, 10, 1.5)
            // gives 15.
            return (1 - fraction) * start + fraction * endInclusive
        }

        @JvmStatic
        fun assertNotNull(expression: Any?) {
            if (expression == null) {
                throw AssertionFailedError()
            }
        }

        @JvmStatic
        fun assertEquals(expected: Int, value: Int) {
            if (expected == value) {
                return
            }
            // Message reads, for example, "expected:<3> but was:<4>".
            val message: String? = "expected:<$expected> but was:<$value>"
            if (message != null) {
                throw AssertionFailedError(message)
            }
            throw AssertionFailedError()
        }

        @JvmStatic
        fun setQualtricsProperty(name: String, stringValue: String?) {
            // A null value leaves the property untouched rather than clearing it.
            if (stringValue == null) return
            Qualtrics.instance().properties.setString(name, stringValue)
        }

        @JvmStatic
        fun isMacOs(): Boolean {
            // Both properties must match, ignoring case; a missing property compares unequal,
            // giving false.
            return (System.getProperty("os.name").equals("Mac OS", ignoreCase = true)
                    && System.getProperty("java.vendor").equals("Apple Computer, Inc.", ignoreCase = true))
        }

        /**
         * Converts two ints packed into a long into two packed float bit patterns.
         */
        @JvmStatic
        fun packedIntsToFloats(packed: Long): Long {
            // Each half is read as a signed int and converted to a float. High 3 and low -1 become
            // the bits of 3.0f and -1.0f.
            val high = (packed shr 32).toInt().toFloat().toRawBits().toLong()
            // Masking stops sign extension of the low float's bits, for example -1.0f, from
            // overwriting the high half.
            return ((packed and 0xffffffffL).toInt().toFloat().toRawBits().toLong() and 0xffffffffL) or (high shl 32)
        }

        @JvmStatic
        fun areEqualLongs(a: Long, b: Long): Boolean {
            return a == b
        }

        /** Returns true if the byte is not a UTF-8 continuation byte.  */
        @JvmStatic
        fun isUtf8LeadByte(b: Byte): Boolean {
            // Bytes are signed; continuation bytes 0x80..0xBF map to -128..-65, so anything above
            // -65 is ASCII or a lead byte.
            return b > -65
        }

        @JvmStatic
        fun containsLetterOrNonAscii(text: String): Boolean {
            for (i in 0 until text.length) {
                val ch = text[i]
                // Any character at or above 128 counts, even if it is not a letter. An empty
                // string gives false.
                if (ch.code >= 128 || Character.isLetter(ch)) {
                    return true
                }
            }
            return false
        }

        /**
         * `true` if devices are defaulted to finish each Activity on exit
         */
        @JvmStatic
        fun isAlwaysFinishActivitiesEnabled(context: Context): Boolean {
            // Only a stored 1 counts as enabled; an absent setting reads as 0.
            return Settings.System.getInt(context.contentResolver, "always_finish_activities", 0) == 1
        }

        @JvmStatic
        fun containsNullValue(bundle: Bundle, key: String): Boolean {
            // Distinguishes a key mapped to null from an absent key, since both give null from
            // get.
            return bundle.containsKey(key) && bundle.get(key) == null
        }

        @JvmStatic
        fun checkRangeIndex(toIndex: Int, size: Int) {
            // toIndex equal to size is accepted as an exclusive end.
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        @JvmStatic
        fun setupDialogAccessibility(dialog: Dialog) {
            // A dialog without a window skips this step.
            dialog.window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }

            // Throws NullPointerException if the dialog has no content view.
            val view = dialog.findViewById<View>(android.R.id.content)!!
            setImportantForAccessibility(view, false)
            dialog.setOnShowListener(ViewShowListener(view))
        }

        @JvmStatic
        fun setImportantForAccessibility(view: View, importantForAccessibility: Boolean) {
            // Pads the view by the system bars and cutout, and with the flag set by the keyboard too.
            val listener = androidx.core.view.OnApplyWindowInsetsListener { v, insets ->
                var types = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                if (importantForAccessibility) types = types or WindowInsetsCompat.Type.ime()
                val bars = insets.getInsets(types)
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                WindowInsetsCompat.CONSUMED
            }
            ViewCompat.setOnApplyWindowInsetsListener(view, listener)
            // Detached views receive insets when attached, so only attached views need an explicit
            // request.
            if (view.isAttachedToWindow) {
                ViewCompat.requestApplyInsets(view)
            }
        }

        @JvmStatic
        fun setDrawableTint(drawable: Drawable, color: Int) {
            drawable.setTint(color)
        }

        @JvmStatic
        fun setLightSystemBars(window: Window) {
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
        }


        /** The name some callers use for isAlwaysFinishActivitiesEnabled. */
        @JvmStatic
        fun shouldFinish(context: Context): Boolean = isAlwaysFinishActivitiesEnabled(context)

        /** The name some callers use for setImportantForAccessibility. */
        @JvmStatic
        fun applyInsets(view: View, importantForAccessibility: Boolean) = setImportantForAccessibility(view, importantForAccessibility)

        /** The name some callers use for setLightSystemBars. */
        @JvmStatic
        fun styleWindow(window: Window) = setLightSystemBars(window)

        /** The name some callers use for setupDialogAccessibility. */
        @JvmStatic
        fun styleDialog(dialog: Dialog) = setupDialogAccessibility(dialog)
    }

    abstract fun getPrimaryOffset(index: Int, forward: Boolean): Float

    abstract fun getPackedValue(): Long

    abstract fun getStartValue(index: Int): Float

    abstract fun getEndValue(index: Int): Float

    abstract fun getSecondaryOffset(index: Int, forward: Boolean): Float
}
