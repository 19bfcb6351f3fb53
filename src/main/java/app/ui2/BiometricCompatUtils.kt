/*
 * Supplies an abstract typeface builder whose subclasses load fonts from font info or resource
 * families, while the base adds a loader that copies a font resource to a temp file and a selector
 * that picks the font closest to a requested style. The companion collects static helpers: float
 * bit tricks, lenient formatting and assertions, single-element coroutine context operations,
 * inset padding for views and dialogs, Bundle readers that throw on missing saved state, an
 * OpenType reader that finds the emoji metadata FlatBuffer, and creation and conversion of
 * biometric crypto objects backed by AndroidKeyStore.
 */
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
import android.content.res.Resources
import android.hardware.biometrics.BiometricPrompt
import android.security.identity.IdentityCredential
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.TypedValue
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry as FontFamilyInfo
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.os.BundleCompat
import androidx.core.provider.FontsContractCompat.FontInfo
import androidx.emoji2.text.flatbuffer.MetadataList as MetadataTable
import app.settings.MultiLambda
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.Signature
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext as EmptyCoroutineContext2
import org.xmlpull.v1.XmlPullParserException
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level
import java.util.logging.Logger

/**
 * These aliases use star projections so the helpers below accept any element key or NavType
 * without naming a type argument.
 */
private typealias CoroutineContextElement = CoroutineContext.Element
private typealias CoroutineContextKey = CoroutineContext.Key<*>
private typealias NavType = androidx.navigation.NavType<*>

/**
 * Base for typeface creation helpers, plus assorted static utilities.
 */
abstract class BiometricCompatUtils {
    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(variant: Int)

    // The base version always throws IllegalStateException, so a typeface can only come from an
    // override of this method.
    open fun createFromFontInfoWithFallback(
        context: Context,
        fonts: List<*>,
        style: Int,
    ): Typeface? {
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    /**
     * Creates a typeface object from font info.
     */
    abstract fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, flags: Int): Typeface?

    open fun createFromResourcesFontFile(
        context: Context, resources: Resources,
        id: Int, path: String, style: Int,
    ): Typeface? {
        // The resource is copied to a temporary file and loaded from its path; a null temp file
        // ends the call with null before anything is written.
        val tempFile: File = TypefaceCompatUtil.getTempFile(context) ?: return null

        try {
            // A failed copy returns null, and a RuntimeException from the copy or from
            // Typeface.createFromFile is also turned into null.
            if (TypefaceCompatUtil.copyToFile(tempFile, resources, id)) {
                return Typeface.createFromFile(tempFile.path)
            }
            return null
        } catch (e: RuntimeException) {
            return null
        } finally {
            // The finally block deletes the temp file on every exit path once it was obtained,
            // success included.
            tempFile.delete()
        }
    }

    /**
     * Picks the font closest to the requested weight (bold bit) and italic bit of [style].
     */
    open fun findBestFont(
        fonts: Array<FontInfo>, style: Int,
    ): FontInfo? {
        // Bit 1 of style selects bold (700) over regular (400), and bit 2 selects italic.
        val targetWeight = if ((style and 1) == 0) 400 else 700
        val italic = (style and 2) != 0
        var bestFont: FontInfo? = null
        var bestScore = Int.MAX_VALUE
        for (font in fonts) {
            // Weight distance counts double and an italic mismatch adds one, so weight dominates:
            // for style 3 (bold italic), a weight 600 italic font scores 200 while a weight 700
            // upright font scores 1 and wins.
            val score = Math.abs(font.weight - targetWeight) * 2 + (if (font.isItalic == italic) 0 else 1)
            // The strict comparison keeps the earliest font on a tie; an empty array leaves
            // bestFont null, and null is returned.
            if (bestFont == null || bestScore > score) {
                bestFont = font
                bestScore = score
            }
        }
        return bestFont
    }

    abstract fun createFromResourcesFamily(
        context: Context,
        family: FontFamilyInfo, resources: Resources, style: Int,
    ): Typeface?

    companion object {
        // @Volatile gives writes to this builder cross-thread visibility; the Boolean flags below
        // are plain fields with no such guarantee.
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

        // Tag for the warning logged when createFakeCryptoObject fails.
        private const val TAG = "CryptoObjectUtils"
        // Keystore alias for the AES key that createFakeCryptoObject generates and then reads
        // back.
        private const val KEY_NAME = "androidxBiometric"

        /**
         * Fast approximate cube root, refined by two Newton steps.
         */
        @JvmStatic
        fun cbrt(x: Float): Float {
            // An initial estimate is built from the raw float bits; each following line is a
            // Newton step y - (y - x/y²)/3, which leaves an exact root fixed, e.g. y = 2 for x = 8
            // gives 2 - (2 - 2)/3 = 2.
            val y = Float.fromBits(((x.toRawBits().toLong() and 0x1ffffffffL) / 3).toInt() + 709952852)
            val x1 = y - (y - x / (y * y)) * 0.33333334f
            return x1 - (x1 - x / (x1 * x1)) * 0.33333334f
        }

        /**
         * Returns an empty context if [contextElement] has [key], else the element itself.
         */
        fun minusKey(contextElement: CoroutineContextElement, key: CoroutineContextKey): CoroutineContext {
            // Behaves like CoroutineContext.Element.minusKey for a lone element: removing its own
            // key leaves the empty context, any other key leaves it unchanged.
            return if (contextElement.key == key) EmptyCoroutineContext2 else contextElement
        }

        fun plusContext(contextElement: CoroutineContextElement, context: CoroutineContext): CoroutineContext {
            // Adding the empty context changes nothing, so the element itself is returned without
            // folding.
            if (context === EmptyCoroutineContext2) {
                return contextElement
            }
            // Otherwise the context's elements are folded onto this element, starting from it,
            // with MultiLambda as the combining operation.
            return context.fold(contextElement, MultiLambda(4, 0.toByte())) as CoroutineContext
        }

        /**
         * Returns [contextElement] if it has [key], else null.
         */
        fun getNullableElement(contextElement: CoroutineContextElement, key: CoroutineContextKey): CoroutineContextElement? {
            return if (contextElement.key == key) contextElement else null
        }

        /**
         * Replaces each "%s" in [template] with the next argument; surplus arguments are appended in brackets.
         * The arguments array is rewritten in place with their string forms.
         */
        @JvmStatic
        fun lenientFormat(template: String, vararg args: Any?): String {
            @Suppress("UNCHECKED_CAST")
            val values = args as Array<Any?>
            for (i in values.indices) {
                val arg = values[i]
                // Null becomes the text "null"; a toString that throws an Exception is logged at
                // WARNING and replaced by a marker such as <class@hexhash threw ExceptionClass>,
                // so that exception does not escape the formatter.
                values[i] = if (arg == null) {
                    "null"
                } else {
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                        "<" + objectToString + " threw " + e.javaClass.name + ">"
                    }
                }
            }
            // The capacity adds a guess of 16 characters per argument to the template length.
            val builder = StringBuilder(template.length + 16 * values.size)
            var templateStart = 0
            var i = 0
            // Each pass consumes one argument and one "%s"; the loop stops early when the template
            // runs out of placeholders, leaving i at the first unused argument.
            while (i < values.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[i])
                templateStart = placeholderStart + 2
                ++i
            }
            // Template text after the last used placeholder is copied as is, so a "%s" with no
            // argument stays literal: "%s-%s" with the single argument 1 gives "1-%s".
            builder.append(template, templateStart, template.length)
            // Leftover arguments are appended in brackets: "a %s" with arguments 1, 2, 3 yields "a
            // 1 [2, 3]".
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
            // The fraction is not clamped: 0 gives start, 1 gives endInclusive, 0.25 between 0 and
            // 8 gives 2, and values outside 0..1 extrapolate.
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
            // For expected 1 and value 2 the thrown message reads expected:<1> but was:<2>.
            val message: String? = "expected:<$expected> but was:<$value>"
            if (message != null) {
                throw AssertionFailedError(message)
            }
            throw AssertionFailedError()
        }

        @JvmStatic
        fun setQualtricsProperty(name: String, stringValue: String?) {
            // A null value returns before Qualtrics is touched, so nothing is set for that name.
            if (stringValue == null) return
            Qualtrics.instance().properties.setString(name, stringValue)
        }

        @JvmStatic
        fun isMacOs(): Boolean {
            // Both the OS name and the Java vendor must match, ignoring case; a missing property
            // compares as unequal and gives false.
            return (System.getProperty("os.name").equals("Mac OS", ignoreCase = true)
                    && System.getProperty("java.vendor").equals("Apple Computer, Inc.", ignoreCase = true))
        }

        /**
         * Converts two ints packed into a long into two packed float bit patterns.
         */
        @JvmStatic
        fun packedIntsToFloats(packed: Long): Long {
            // The high 32 bits are read as a signed int, converted to float and kept as raw bits,
            // ready to be shifted into the upper half.
            val high = (packed shr 32).toInt().toFloat().toRawBits().toLong()
            // The low half's float bits are masked because toLong sign-extends negative floats,
            // which would otherwise fill the upper half; ints 3 and 5 packed give the bit patterns
            // of 3.0f and 5.0f in the same positions.
            return ((packed and 0xffffffffL).toInt().toFloat().toRawBits().toLong() and 0xffffffffL) or (high shl 32)
        }

        @JvmStatic
        fun areEqualLongs(a: Long, b: Long): Boolean {
            return a == b
        }

        /** Returns true if the byte is not a UTF-8 continuation byte.  */
        @JvmStatic
        fun isUtf8LeadByte(b: Byte): Boolean {
            // Continuation bytes 0x80 to 0xBF are -128 to -65 as signed bytes, so only bytes above
            // -65, ASCII and lead bytes, pass.
            return b > -65
        }

        @JvmStatic
        fun containsLetterOrNonAscii(text: String): Boolean {
            for (i in 0 until text.length) {
                val ch = text[i]
                // The first character with code 128 or above, or any letter, ends the scan with
                // true; an empty string returns false.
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
            // The setting defaults to 0 when absent, which reads as false; only a stored 1 gives
            // true.
            return Settings.System.getInt(context.contentResolver, "always_finish_activities", 0) == 1
        }

        @JvmStatic
        fun containsNullValue(bundle: Bundle, key: String): Boolean {
            // Returns true only for a key that is present and mapped to null; an absent key gives
            // false even though get would also return null.
            return bundle.containsKey(key) && bundle.get(key) == null
        }

        @JvmStatic
        fun checkRangeIndex(toIndex: Int, size: Int) {
            // Only the upper bound is checked, and toIndex equal to size is allowed.
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        @JvmStatic
        fun setupDialogAccessibility(dialog: Dialog) {
            // Turning off decor fitting passes the system bar insets on to the content view, where
            // the listener installed next pads for them.
            dialog.window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }

            // The !! throws NullPointerException if the dialog has no content view at this point.
            val view = dialog.findViewById<View>(android.R.id.content)!!
            // Passing false makes the padding cover system bars and cutout but not the keyboard.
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
                // Returning CONSUMED stops these insets from reaching the view's children, so they
                // do not pad for them again.
                WindowInsetsCompat.CONSUMED
            }
            ViewCompat.setOnApplyWindowInsetsListener(view, listener)
            // A detached view gets insets dispatched when it attaches, so an explicit request is
            // only needed when it is already attached.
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
            // The window's insets controller has light status bar appearance switched off,
            // whatever it was before.
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
        }


        /** The name some callers use for isAlwaysFinishActivitiesEnabled. */
        @JvmStatic
        fun shouldFinish(context: Context): Boolean = isAlwaysFinishActivitiesEnabled(context)

        /** The name some callers use for setImportantForAccessibility. */
        @JvmStatic
        fun applyInsets(view: View, importantForAccessibility: Boolean) = setImportantForAccessibility(view, importantForAccessibility)


        /**
         * Reads the emoji metadata table from an OpenType font buffer.
         */
        @Throws(IOException::class)
        fun readMetadata(buffer: MappedByteBuffer): MetadataTable {
            // Working on a duplicate leaves the caller's buffer position and byte order unchanged;
            // OpenType headers are big-endian.
            val data = buffer.duplicate()
            data.order(ByteOrder.BIG_ENDIAN)
            (data as Buffer).position(data.position() + 4)
            // After the 4-byte version, the table count is read as an unsigned 16-bit value; more
            // than 100 tables is treated as unreadable.
            val tableCount = data.short.toInt() and 0xffff
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            (data as Buffer).position(data.position() + 6)
            var metaOffset = -1L
            // Each table record is 16 bytes: tag, skipped checksum, offset widened to unsigned,
            // skipped length; the search stops at the first matching tag.
            for (i in 0 until tableCount) {
                val tag = data.int
                (data as Buffer).position(data.position() + 4)
                val offset = data.int.toLong() and 0xffffffffL
                (data as Buffer).position(data.position() + 4)
                // "meta" table tag
                if (tag == 1835365473) {
                    metaOffset = offset
                    break
                }
            }
            // With no matching table metaOffset stays -1 and the method falls through to the
            // IOException at the end.
            if (metaOffset != -1L) {
                (data as Buffer).position(data.position() + (metaOffset - data.position()).toInt())
                (data as Buffer).position(data.position() + 12)
                // The 12 bytes skipped before this are the meta table's version, flags and
                // reserved fields; then comes the unsigned count of data maps.
                val groupCount = data.int.toLong() and 0xffffffffL
                var i = 0
                while (i < groupCount) {
                    val tag = data.int
                    // Each data map holds a tag, an offset from the start of the meta table and a
                    // length; the length is read and discarded.
                    val dataOffset = data.int.toLong() and 0xffffffffL
                    data.int
                    // "Emji" or "emji" data tag
                    if (tag != 1164798569 && tag != 1701669481) {
                        i++
                        continue
                    }
                    (data as Buffer).position((dataOffset + metaOffset).toInt())
                    val table = MetadataTable()
                    // The data block at metaOffset + dataOffset is a FlatBuffer, which is
                    // little-endian, so the byte order is switched before reading it.
                    data.order(ByteOrder.LITTLE_ENDIAN)
                    // The root table position is the current position plus the 32-bit offset
                    // stored there, read without moving the position.
                    val rootOffset = data.position() + data.getInt(data.position())
                    // The table finds its vtable by subtracting the signed offset stored at the root.
                    table.__init(rootOffset, data)
                    return table
                }
            }
            throw IOException("Cannot read metadata.")
        }


        fun createFakeCryptoObject(): androidx.biometric.BiometricPrompt.CryptoObject? {
            try {
                // load(null) initialises the AndroidKeyStore provider, which takes no input
                // stream.
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                val keyGenBuilder = KeyGenParameterSpec.Builder(KEY_NAME, 3)
                keyGenBuilder.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                keyGenBuilder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)

                // The key is generated inside AndroidKeyStore under KEY_NAME and then fetched back
                // by that alias from the loaded keystore.
                val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
                keyGenerator.init(
                    keyGenBuilder.build(),
                )
                keyGenerator.generateKey()

                val secretKey = keyStore.getKey(KEY_NAME, null) as SecretKey
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                // The cipher is initialised for encryption, so the returned CryptoObject wraps a
                // cipher that is ready to use.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey)

                return androidx.biometric.BiometricPrompt.CryptoObject(cipher)
            } catch (e: Exception) {
                // Only the listed keystore and crypto exceptions are logged and turned into null;
                // any other exception is rethrown.
                when (e) {
                    is NoSuchPaddingException, is NoSuchAlgorithmException, is CertificateException,
                    is KeyStoreException, is InvalidKeyException, is InvalidAlgorithmParameterException,
                    is UnrecoverableKeyException, is IOException, is NoSuchProviderException -> {
                        SentryLogcatAdapter.w(TAG, "Failed to create fake crypto object.", e)
                        return null
                    }
                    else -> throw e
                }
            }
        }

        fun checkTypeMatch(value: TypedValue, curType: NavType?, nextType: NavType?, previousType: String, nextTypeStr: String): NavType? {
            // A type already fixed must equal the next one: a null curType returns nextType, equal
            // types return curType, and differing types throw with the raw TypedValue data.
            if (curType != null && curType != nextType) {
                throw XmlPullParserException("Type is $previousType but found $nextTypeStr: ${value.data}")
            }
            return curType ?: nextType
        }

        // Converts the androidx wrapper to the platform BiometricPrompt.CryptoObject using the
        // first non-null of cipher, signature, mac and, from API 30, identity credential; null
        // input or nothing set gives null.
        fun toCryptoObject(binding: androidx.biometric.BiometricPrompt.CryptoObject?): BiometricPrompt.CryptoObject? {
            if (binding == null) {
                return null
            }
            val cipher = binding.cipher as Cipher?
            if (cipher != null) {
                return BiometricPrompt.CryptoObject(cipher)
            }
            val signature = binding.signature as Signature?
            if (signature != null) {
                return BiometricPrompt.CryptoObject(signature)
            }
            val mac = binding.mac as Mac?
            if (mac != null) {
                return BiometricPrompt.CryptoObject(mac)
            }
            if (Build.VERSION.SDK_INT >= 30) {
                val credential = binding.identityCredential as IdentityCredential?
                if (credential != null) {
                    return BiometricPrompt.CryptoObject(credential)
                }
            }
            return null
        }

        fun getIntOrThrow(bundle: Bundle, key: String): Int {
            // Two reads with different defaults tell a stored Int.MIN_VALUE from a missing key: a
            // stored MIN_VALUE comes back from both reads, while a missing entry returns each
            // default in turn and throws.
            val value = bundle.getInt(key, Int.MIN_VALUE)
            if (value == Int.MIN_VALUE && bundle.getInt(key, Int.MAX_VALUE) == Int.MAX_VALUE) {
                throw IllegalArgumentException("No valid saved state was found for the key '$key'.")
            }

            return value
        }

        fun getParcelableArrayListOrThrow(bundle: Bundle, key: String): ArrayList<Bundle> {
            // From API 34 the typed BundleCompat getter is used; older versions fall back to the
            // untyped getParcelableArrayList.
            val list = if (Build.VERSION.SDK_INT >= 34) {
                BundleCompat.getParcelableArrayList(bundle, key, Bundle::class.java)
            } else {
                bundle.getParcelableArrayList<Bundle>(key)
            }
            // A missing key yields null here, which is reported as missing saved state.
            if (list == null) {
                throw IllegalArgumentException("No valid saved state was found for the key '$key'.")
            }

            return list
        }

        fun getBundleOrThrow(bundle: Bundle, key: String): Bundle {
            // getBundle returns null for a missing key, which throws the same missing-state
            // message as the other readers.
            val value = bundle.getBundle(key)
            if (value == null) {
                throw IllegalArgumentException("No valid saved state was found for the key '$key'.")
            }

            return value
        }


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
