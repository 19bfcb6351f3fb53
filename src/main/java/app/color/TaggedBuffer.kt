/*
 * Holds one of several payloads picked by kind, each set up by its own constructor and used by its
 * own methods. A keystream instance keeps an AES cipher in extra, a counter block in data1 and the
 * byte position within the current block in size. encrypt and decrypt both XOR data with that
 * stream, so the calls must follow the stream's byte order. append links five-slot arrays into a
 * chain, insertEntry packs three longs per entry into a LongArray, and parseColor turns a color
 * resource into either a state-list instance or a gradient-shader instance.
 */
package app.color

import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Xml
import androidx.core.content.res.ColorStateListInflaterCompat
import androidx.core.content.res.TypedArrayUtils
import com.seltaren.foundation.colException.COLException
import crypto.PacketDecryptor
import crypto.PacketEncryptor
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

/**
 * The AES-CTR keystream of the comm pipe (kind 7). The shrinker merged it with colour, gradient and
 * path-list holders of libraries (the complex colour of a shader or a state list, the chained
 * buffer, the entry table).
 */
class TaggedBuffer : PacketEncryptor, PacketDecryptor {
    /**
     * The typed constructors set this to 7, 4, 2 or 1. The first constructor takes it from its
     * argument and leaves the other fields at their defaults.
     */
    val kind: Int
    var data1: Any? = null          // shader / states / buffer / entries
    var extra: Any? = null          // colorStates / cipher / storage
    var size = 0                    // used count (entries / path length / keystream pos)

    /* ----------- multiple construction paths ----------- */
    constructor(kind: Int, magic: Byte) { this.kind = kind }

    /**
     * The cipher is only ever used in encrypt mode, because ECB over the counter block yields the
     * keystream and the same XOR works in both directions. Any cipher failure is rethrown as
     * COLException, and the counter starts as a zero block of the cipher's block size.
     */
    constructor(key: ByteArray) {
        kind = 7
        size = 0
        try {
            val c = Cipher.getInstance("AES/ECB/NoPadding")
            extra = c
            c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
        } catch (e: Exception) {
            throw COLException(this, "Cannot create cipher", e)
        }
        val blockSize = (extra as Cipher).blockSize
        size = 0
        data1 = ByteArray(blockSize)
    }

    /**
     * The head node stays in data1, while extra tracks the tail node that append writes into.
     */
    constructor() {
        kind = 4
        data1 = arrayOfNulls<Any>(5)
        extra = data1
    }

    /**
     * The default color is kept in size.
     */
    constructor(shader: Shader?, colorStates: ColorStateList?, defaultColor: Int) {
        kind = 2
        data1 = shader
        extra = colorStates
        size = defaultColor
    }

    /**
     * Two slots are reserved per requested entry, and size counts the used slots.
     */
    constructor(initialCapacity: Int) {
        kind = 1
        data1 = arrayOfNulls<Any>(initialCapacity * 2)
        size = 0
    }

    /* ----------- shader / stateful ----------- */
    fun isStateful() = data1 as Shader? == null && (extra as ColorStateList?)?.isStateful == true


    /* ----------- cryptography transforms ----------- */
    override fun encrypt(count: Int, offset: Int, data: ByteArray) = xorKeystream(count, offset, data)
    override fun decrypt(count: Int, offset: Int, data: ByteArray) = xorKeystream(count, offset, data)

    /**
     * size is the offset into the current keystream block, so a call may resume mid-block. The
     * counter is incremented before a block's first byte is used, so a fresh instance's first
     * block encrypts counter value 1. Example with block size 16, size 10 and count 20: the first
     * pass XORs 6 bytes and wraps size to 0, then the second pass increments the counter, XORs 14
     * bytes and leaves size at 14.
     */
    fun xorKeystream(count: Int, offset: Int, data: ByteArray) {
        var processed = 0
        val blockSize = (data1 as ByteArray).size
        while (processed < count) {
            // at a block boundary, increment the big-endian counter block
            if (size == 0) {
                var i = blockSize - 1
                while (i >= 0) {
                    // This is a big-endian carry: a byte that wraps to zero carries into the byte
                    // before it, so a trailing FF becomes 00 and the preceding byte is raised by
                    // one.
                    if (++(data1 as ByteArray)[i] != 0.toByte()) break
                    i--
                }
            }
            // The block is encrypted again on every pass, including when resuming mid-block, and
            // yields the same bytes as long as the counter has not changed.
            val enc = try { (extra as Cipher).doFinal(data1 as ByteArray) } catch (e: Exception) {
                throw COLException(this, "Could not encrypt/decrypt buffer", e)
            }
            val remain = minOf(count - processed, blockSize - size)
            for (i in 0 until remain) data[offset + processed + i] = (data[offset + processed + i].toInt() xor enc[size + i].toInt()).toByte()
            processed += remain
            size += remain
            // Wrapping to 0 makes the next pass advance the counter.
            if (size == blockSize) size = 0
        }
    }


    /* ----------- append / build ----------- */
    fun append(value: Any?) {
        // Slot 4 of each node is reserved for the link, so each node holds four values. Example:
        // with size 4, a fifth value allocates a new node, links it from slot 4 of the old tail,
        // stores the value at slot 0 and sets size to 1.
        var pos = size
        if (pos == 4) {
            val next = arrayOfNulls<Any>(5)
            (extra as Array<Any?>)[4] = next           // chain nodes
            extra = next as Any?
            pos = 0
        }
        (extra as Array<Any?>)[pos] = value
        size = pos + 1
    }

    /**
     * Both parallel arrays grow to twice size. New IntArray slots are filled with -1, while copied
     * slots keep their values.
     */
    fun resizeTable() {
        val need = size * 2
        data1 = (data1 as Array<Any?>).copyOf(need)
        val cp = IntArray(need) { -1 }
        (extra as IntArray).copyInto(cp)
        extra = cp
    }

    /* ----------- entry insertion ----------- */
    companion object {
        /**
         * Appends three longs to data1: v0 with v1, then v2 with v3, each packed as high and low
         * 32 bits, then a meta word. The meta word holds the offset in bits 0-25, the base key in
         * bits 26-51 and a 9-bit distance in bits 52-60, and has bit 61 set. extra grows alongside
         * data1 so both arrays keep the same capacity.
         */
        @JvmStatic
        fun insertEntry(buf: TaggedBuffer, offset: Int, v0: Int, v1: Int, v2: Int, v3: Int, curBasePtr: Int) {
            val longs = buf.data1 as LongArray
            val index = buf.size
            buf.size = index + 3
            // Example: with size 6 and capacity 8, the new size of 9 exceeds the capacity, so it
            // becomes max(16, 9) = 16.
            if (longs.size <= buf.size) {
                val cap = maxOf(longs.size * 2, buf.size)
                buf.data1 = longs.copyOf(cap)
                buf.extra = (buf.extra as LongArray).copyOf(cap)
            }
            val arr = buf.data1 as LongArray
            // The low word is masked so that a negative v1 or v3 does not sign-extend over the
            // high word.
            arr[index]     = ((v0.toLong() shl 32) or (v1.toLong() and 0xFFFFFFFFL))
            arr[index + 1] = ((v2.toLong() shl 32) or (v3.toLong() and 0xFFFFFFFFL))
            val baseKey = curBasePtr and 0x03ff_ffff
            arr[index + 2] = ((0L shl 63) or
                    (0L shl 62) or
                    (1L shl 61) or
                    (0L shl 52) or
                    (baseKey.toLong() shl 26) or
                    (offset and 0x03ff_ffff).toLong())
            // store this entry's distance in the nearest earlier entry whose key matches the base key
            if (curBasePtr >= 0) {
                // The search steps back one entry at a time, starting from the previous entry.
                // Example: if a new entry at index 9 has a base key matching the entry at index 3,
                // that earlier entry gets distance 6, truncated to 9 bits.
                var i = index - 3
                while (i >= 0) {
                    val meta = arr[i + 2]
                    if ((meta and 0x03ff_ffff).toInt() == baseKey) {
                        // Bits 52-60 are cleared first, so any older distance is replaced rather
                        // than merged.
                        arr[i + 2] = (meta and 0x1FF0_0000_0000_0000L.inv()) or (((index - i) and 0x1FF).toLong() shl 52)
                        break
                    }
                    i -= 3
                }
            }
        }

        /**
         * Returns a state-list instance for a selector root or a shader instance for a gradient
         * root. The parser is closed on every path, including exceptions.
         */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseColor(resourceId: Int, theme: Resources.Theme?, resources: Resources): TaggedBuffer {
            val parser: XmlResourceParser = resources.getXml(resourceId)
            try {
            val attrs: AttributeSet = Xml.asAttributeSet(parser)

            var type: Int
            // Event 2 is START_TAG and event 1 is END_DOCUMENT, so this loop stops at the root
            // element or at the end of an empty document.
            do { type = parser.next() } while (type != 2 && type != 1)
            if (type != 2) throw XmlPullParserException("No start tag found")

            val tag: String = parser.name
            // a gradient falls through to the parsing below
            when (tag) {
                "gradient" -> {}
                "selector" -> {
                    val cs = ColorStateListInflaterCompat.createFromXmlInner(resources, parser, attrs, theme)
                    return TaggedBuffer(null, cs, cs.defaultColor)
                }
                else -> throw XmlPullParserException("${parser.positionDescription}: unsupported complex color tag $tag")
            }

            /* ---------- gradient parsing ---------- */
            if (parser.name != "gradient")
                throw XmlPullParserException("${parser.positionDescription}: invalid gradient color tag ${parser.name}")

            val gradientArray = TypedArrayUtils.obtainAttributes(resources, theme, attrs, androidx.core.R.styleable.GradientColor)

            /* helpers for optional attributes */
            fun hasAttr(name: String) = parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null
            // Each reader falls back to its default unless the raw android-namespace attribute is
            // present on the tag.
            fun optFloat(attr: String, index: Int, default: Float) = if (hasAttr(attr)) gradientArray.getFloat(index, default) else default
            fun optInt(attr: String, index: Int, default: Int) = if (hasAttr(attr)) gradientArray.getInt(index, default) else default
            fun optColor(attr: String, index: Int, default: Int) = if (hasAttr(attr)) gradientArray.getColor(index, default) else default

            val startX = optFloat("startX", 8, 0f)
            val startY = optFloat("startY", 9, 0f)
            val endX = optFloat("endX", 10, 0f)
            val endY = optFloat("endY", 11, 0f)
            val centerX = optFloat("centerX", 3, 0f)
            val centerY = optFloat("centerY", 4, 0f)
            val type2 = optInt("type", 2, 0)
            val startColor = optColor("startColor", 0, 0)
            // Whether a center color was given decides between two and three default stops further
            // down.
            val hasCenter = hasAttr("centerColor")
            val centerColor = optColor("centerColor", 7, 0)
            val endColor = optColor("endColor", 1, 0)
            val tileMode = optInt("tileMode", 6, 0)
            val gradientRadius = optFloat("gradientRadius", 5, 0f)

            // Every gradient attribute is read before the TypedArray is recycled, since it must
            // not be used afterwards.
            gradientArray.recycle()

            /* gather <item> children */
            val depth = parser.depth + 1
            val colors = ArrayList<Int>(20)
            val offsets = ArrayList<Float>(20)
            // Only <item> elements that are direct children of the root are read. The loop ends at
            // the end of the document or at an end tag (event 3) shallower than item depth, and an
            // item missing either color or offset aborts parsing.
            while (true) {
                type = parser.next()
                if (type == 1) break
                if (parser.depth < depth && type == 3) break
                if (type != 2 || parser.depth > depth || parser.name != "item") continue

                val ia = TypedArrayUtils.obtainAttributes(resources, theme, attrs, androidx.core.R.styleable.GradientColorItem)
                val hasColor = ia.hasValue(0)
                val hasOffset = ia.hasValue(1)
                if (hasColor && hasOffset) {
                    val col = ia.getColor(0, 0)
                    val off = ia.getFloat(1, 0f)
                    ia.recycle()
                    colors.add(col)
                    offsets.add(off)
                } else throw XmlPullParserException("${parser.positionDescription}: <item> tag requires a 'color' attribute and a 'offset' attribute!")
            }

            // The <item> children give the stops; without them start, (center,) end sit at 0, (0.5,) 1.
            val stopColors = if (colors.size > 0) colors.toIntArray() else if (hasCenter) intArrayOf(startColor, centerColor, endColor) else intArrayOf(startColor, endColor)
            val stopOffsets = if (colors.size > 0) offsets.toFloatArray() else if (hasCenter) floatArrayOf(0f, 0.5f, 1f) else floatArrayOf(0f, 1f)

            // Type 1 is radial and needs a positive radius, type 2 is sweep, and any other value
            // is linear. Tile mode 1 repeats, 2 mirrors and anything else clamps; sweep takes no
            // tile mode.
            val shader: Shader = when (type2) {
                1 -> {
                    if (gradientRadius <= 0f) throw XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type")
                    RadialGradient(centerX, centerY, gradientRadius, stopColors, stopOffsets,
                        when (tileMode) { 1 -> Shader.TileMode.REPEAT; 2 -> Shader.TileMode.MIRROR; else -> Shader.TileMode.CLAMP })
                }
                2 -> SweepGradient(centerX, centerY, stopColors, stopOffsets)
                else -> LinearGradient(startX, startY, endX, endY, stopColors, stopOffsets,
                    when (tileMode) { 1 -> Shader.TileMode.REPEAT; 2 -> Shader.TileMode.MIRROR; else -> Shader.TileMode.CLAMP })
            }

            // A gradient stores no state list and a default color of 0.
            return TaggedBuffer(shader, null, 0)
            } finally {
                parser.close()
            }
        }
    }
}
