/*
 * Builds one JSON node that describes a view as an HTML element: an inline CSS style string,
 * optional WebP image data and, for text, child nodes. Callers configure it through chained
 * setters, then call toJson, which assembles the id, type, tag name, attributes and children.
 * buildAttributes turns each non-null property into a CSS declaration. buildChildNodes splits text
 * around <pendo_...> tags into plain text nodes and element nodes. Child ids come from
 * incrementing the shared nodeId, so each toJson call advances the counter, and child ids follow
 * the element's own id.
 */
package sdk.pendo.io.html

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import sdk.pendo.io.imageutils.toWebpByteArray

internal class HtmlElement(

    private var nodeId :Int

) : JsonSerializable {

    /**
     * Picks the tag name ("img" for IMAGE_ELEMENT, "div" otherwise) and decides whether child text
     * nodes are built (TEXT_ELEMENT only).
     */
    enum class ElementType {
        TEXT_ELEMENT,
        GENERAL_ELEMENT,
        IMAGE_ELEMENT
    }

    companion object {
        /**
         * Added to a match's inclusive last index to get the exclusive end used for the next
         * substring.
         */
        private const val ANY_SINGLE_CHARACTER : Int = 1
    }

   /**
    * Every style field starts null, and a null field adds nothing to the style string; direction,
    * unicodeBidi, lineClamp and lineHeight are written only when textContent is also set.
    */
   private var direction: String? = null
   private var unicodeBidi: String? = null
   private var lineClamp   : Int?           = null
   private var fontSize    : Float?          = null
   private var elementName : String?         = null
   private var elementType : ElementType     = ElementType.GENERAL_ELEMENT
   private var bounds      : Rect?           = null
   private var paddingLeft : Int?            = null
   private var paddingRight: Int?            = null
   private var paddingTop: Int?              = null
   private var paddingBottom: Int?           = null
    private var backgroundColor: Int?         = null
    private var border: BorderWidth?          = null
    private var borderStyle: String?          = null
    private var borderColor: ColorValue?     = null
    private var borderRadius: BorderRadius?   = null
    private var zIndex  : Int?                = null
    private var opacity : Float?              = null
    private var boxShadow: Int?               = null
    private var bitmap  : Bitmap?             = null
    private var textContent: String?         = null
    private var maxLines    : Int?           = null
    private var fontFamily  : String?        = null
    private var fontStyle   : FontStyle?     = null
    private var fontWeight  : FontWeight?    = null
    private var textColor   : Int?           = null
    private var textAlign   : TextAlign?     = null
    private var letterSpacing: Float?        = null
    private var lineHeight: Int?              = null


    /**
     * The element's own id is read before buildChildNodes runs, so with nodeId 5 the element gets
     * 5 and its text children get 6, 7 and so on; a second call gives the children fresh ids.
     */
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put(    "id",         getNodeId())
            put(   "type",      NodeType.ELEMENT.value)
            put("tagName",         getTagName())
            put("attributes",    buildAttributes())
            put("childNodes",     buildChildNodes())
        }
    }

    override fun toJsonEmpty(): JSONObject {
        return JSONObject()
    }

    /**
     * Declarations are appended in a fixed order, and where one property is written twice the
     * later declaration wins in CSS, so the order here decides the result.
     */
    private fun buildAttributes(): JSONObject {
        val style = StringBuilder()

        if (elementName != null) {
            style.append("elementName: $elementName; ")
        }
        if (bounds != null) {
            style.append("left: ${bounds!!.left}px; ")
            style.append("top: ${bounds!!.top}px; ")
            style.append("width: ${bounds!!.right}px; ")
            style.append("height: ${bounds!!.bottom}px; ")
            style.append("position: absolute; ")
        }
        if (paddingLeft != null) {
            style.append("padding-left: ${paddingLeft}px; ")
        }
        if (paddingRight != null) {
            style.append("padding-right: ${paddingRight}px; ")
        }
        if (paddingTop != null) {
            style.append("padding-top: ${paddingTop}px; ")
        }
        if (paddingBottom != null) {
            style.append("padding-bottom: ${paddingBottom}px; ")
        }
        if (backgroundColor != null) {
            style.append("background-color: ${formatColor(backgroundColor!!)}; ")
            // Opacity is emitted only together with a background color; on an element without one
            // it is dropped.
            if (opacity != null) {
                style.append("opacity: $opacity; ")
            }
        }
        if (fontSize != null) {
            // The size is written in vh units, not px.
            style.append("font-size: ${fontSize}vh; ")
        }
        if (textColor != null) {
            style.append("color: ${formatColor(textColor!!)}; ")
        }
        if (fontStyle != null) {
            style.append("font-style: ${fontStyle!!.value}; ")
        }
        if (fontWeight != null) {
            style.append("font-weight: ${fontWeight!!.value}; ")
        }
        if (textAlign != null) {
            style.append("text-align: ${textAlign!!.value}; ")
        }
        if (fontFamily != null) {
            style.append("font-family: $fontFamily; ")
        }
        // While memory is reported low, a fixed 3px solid border with a constant color is written,
        // and the configured border, borderStyle and borderColor are all ignored; borderRadius
        // below still applies.
        if (PlatformInfo.isLowMemory()) {
            style.append("border-width: 3px; ")
            style.append("border-style: solid; ")
            val lowMemoryBitmapBorderColor = formatColor(-46986)
            style.append("border-color: $lowMemoryBitmapBorderColor; ")
        } else {
            if (border != null) {
                // A BorderWidth carries either a pixel number, written with a px suffix, or a
                // ready CSS string written as is.
                if (border!!.isPixelValue) {
                    style.append("border-width: ${border!!.pixelValue}px; ")
                } else {
                    style.append("border-width: ${border!!.cssValue}; ")
                }
                style.append("border-style: solid; ")
            }
            // This comes after the "solid" written with the width, so a set borderStyle overrides
            // it.
            if (borderStyle != null) {
                style.append("border-style: $borderStyle; ")
            }
            if (borderColor != null) {
                // A ColorValue holds either a packed color int, formatted like the other colors,
                // or a CSS string used unchanged.
                val borderColorValue = if (borderColor!!.isColorInt) {
                    formatColor(borderColor!!.colorInt)
                } else {
                    borderColor!!.cssValue
                }
                style.append("border-color: $borderColorValue; ")
            }
        }
        if (borderRadius != null) {
            style.append("border-radius: ${borderRadius!!.cssValue}; ")
            style.append("box-sizing: border-box; ")
        }
        if (textContent != null) {
            // "height: auto" comes after the height from bounds, so text boxes grow to fit their
            // content instead of keeping the fixed height.
            style.append("overflow: visible; ")
            style.append("height: auto; ")
            style.append("white-space: pre; ")
            if (lineHeight != null) {
                style.append("line-height: ${lineHeight}px; ")
            }
            if (direction != null) {
                style.append("direction: $direction; ")
            }
            if (unicodeBidi != null) {
                style.append("unicode-bidi: $unicodeBidi; ")
            }
            if (lineClamp != null) {
                // The webkit clamp takes effect only with display -webkit-box and a vertical box
                // orient, so all three are written together.
                style.append("-webkit-line-clamp: $lineClamp; ")
                style.append("line-clamp: $lineClamp; ")
                style.append(
                    "display: -webkit-box; " +
                        "-webkit-box-orient: vertical; "
                )
            }
        }
        if (letterSpacing != null) {
            style.append("letter-spacing: ${letterSpacing}px; ")
        }
        if (zIndex != null) {
            style.append("z-index: $zIndex; ")
        }
        if (boxShadow != null) {
            val shadowStyles = buildBoxShadow(boxShadow!!)
            if (shadowStyles != null) {
                style.append("box-shadow: $shadowStyles; ")
            }
        }
        val attributes = JSONObject()
        // The src and object-fit are added only when encoding succeeds; otherwise the img carries
        // only its style.
        if (elementType == ElementType.IMAGE_ELEMENT) {
            val encodedString = encodeBitmap()
            if (encodedString != null) {
                attributes.put("src", "data:image/webp;base64,$encodedString")
                style.append("object-fit: contain;")
            }
        }
        attributes.put("style", style.toString())
        return attributes
    }

    // Approximates the elevation with two layered shadows.
    private fun buildBoxShadow(elevation: Int): String? {
        // A negative elevation yields null, so no box-shadow is written; zero still yields two
        // shadows with 0.0px offsets.
        if (elevation < 0) return null
        val elevationValue = elevation.toFloat()
        val halfElevation = 0.5f * elevationValue
        // For elevation 8 this gives "0px 4.0px 8.0px 0px rgba(0, 0, 0, 0.2), 0px 2.0px 4.0px 0px
        // rgba(0, 0, 0, 0.14)".
        return "0px ${halfElevation}px ${1.0f * elevationValue}px 0px rgba(0, 0, 0, 0.2), " +
            "0px ${elevationValue * 0.25f}px ${halfElevation}px 0px rgba(0, 0, 0, 0.14)"
    }

    private fun formatColor(colorInt: Int): String {
        // Masking with 0xFF removes the sign extension of shr. For example, 0x80FF0000 gives alpha
        // 128 and "#FF000080", while 0xFFFF0000 is fully opaque and gives "#FF0000".
        val alpha = (colorInt shr 24) and 0xFF
        val red = (colorInt shr 16) and 0xFF
        val green = (colorInt shr 8) and 0xFF
        val blue = colorInt and 0xFF
        val hexColor = if (alpha < 255) {
            "#%02X%02X%02X%02X".format(red, green, blue, alpha)
        } else {
            "#%02X%02X%02X".format(red, green, blue)
        }
        return hexColor
    }

    private fun encodeBitmap(): String? {
        if (bitmap == null) {
            return null
        }

        // Any exception from the WebP conversion or the encoding returns null, so toJson still
        // succeeds without the image; NO_WRAP keeps the base64 text on one line for the data URI.
        return try {
            val webpByteArray = bitmap!!.toWebpByteArray()
            Base64.encodeToString(webpByteArray, Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }

    private fun getTagName(): String {
        return when (elementType) {
            ElementType.IMAGE_ELEMENT -> "img"
            else                      -> "div"
        }
    }

     private fun buildChildNodes(): JSONArray {
         val childNodes = JSONArray()

         // Non-text elements always get an empty childNodes array, and a null textContent also
         // yields an empty array.
         if (elementType == ElementType.TEXT_ELEMENT) {
             val textChunks = splitTaggedText(textContent)
             textChunks.forEach { (chunkText, tagName) ->
                 val childNode = if (tagName == null) {
                     createTextNode(chunkText)
                 } else {
                     createElementNode(chunkText, tagName)
                 }

                 childNodes.put(childNode)
             }
         }
         return childNodes
     }

    private fun createTextNode(text: String): JSONObject = JSONObject().apply {
        // Pre-increment, so each new node takes the next id after the current counter and leaves
        // the counter on it.
        put("id",      ++nodeId)
        put("type",    NodeType.TEXT.value)
        put("textContent", text)
    }

    private fun createElementNode(text: String, tagName: String): JSONObject = JSONObject().apply {
        // The element's id is taken before its nested text node is built, so from nodeId 5 the
        // element gets 6 and its text child gets 7.
        put("id",         ++nodeId)
        put("type",       NodeType.ELEMENT.value)
        put("tagName",   tagName)
        put("attributes", JSONObject())
        put("childNodes", JSONArray().apply { put(createTextNode(text)) })
    }

    // Splits text into plain chunks and <pendo_tag>...</pendo_tag> chunks, as pairs of (text, tag name or null).
    fun splitTaggedText(input: String?): List<Pair<String, String?>> =
        if (input == null) emptyList() else mutableListOf<Pair<String, String?>>().apply {
            // The backreference \1 requires the closing tag to repeat the opening name, and the
            // lazy .*? stops at the first such close. Because dot does not match line breaks, a
            // tag spanning lines stays plain text.
            val re = "<pendo_(\\w+)>(.*?)</pendo_\\1>".toRegex()
            var lastIndex = 0

            re.findAll(input).forEach { m ->

                val start = m.range.first
                val end = m.range.last + ANY_SINGLE_CHARACTER

                // Text between the previous match and this one becomes a plain chunk; adjacent
                // tags produce no empty chunk between them.
                if (lastIndex < start && input.substring(lastIndex, start).isNotEmpty()) {
                    add(input.substring(lastIndex, start) to null)
                }

                val (tagName, content) = m.destructured
                // For "Hi <pendo_b>there</pendo_b>!" the list becomes ("Hi ", null), ("there",
                // "b"), ("!", null); an empty tag body still adds ("", "b").
                add(content to tagName)

                lastIndex = end
            }
            // Trailing text after the last match, or the whole input when nothing matched, becomes
            // a final plain chunk.
            if (lastIndex < input.length && input.substring(lastIndex).isNotEmpty()) {
                add(input.substring(lastIndex) to null)
            }
        }

    /**
     * Like every setter below, this stores the value and returns the same instance for chaining;
     * passing null clears the property so buildAttributes omits it.
     */
    fun setBounds(newBounds: Rect?): HtmlElement {
        bounds = newBounds
        return this
    }

    fun setPaddingLeft(newPaddingLeft: Int?): HtmlElement {
        paddingLeft = newPaddingLeft
        return this
    }

    fun setPaddingRight(newPaddingRight: Int?): HtmlElement {
        paddingRight = newPaddingRight
        return this
    }

    fun setBackgroundColor(newBackgroundColor: Int?): HtmlElement {
        backgroundColor = newBackgroundColor
        return this
    }

    fun setTextColor(newTextColor: Int?): HtmlElement {
        textColor = newTextColor
        return this
    }

    /**
     * Unlike most setters, this one and setLineHeight take a non-null value, so they cannot clear
     * the property once set.
     */
    fun setFontSize(newFontSize: Float): HtmlElement {
        fontSize = newFontSize
        return this
    }

    fun setFontFamily(newFontFamily: String?): HtmlElement {
        fontFamily = newFontFamily
        return this
    }

    fun setElementName(newElementName: String?): HtmlElement {
        elementName = newElementName
        return this
    }

    fun setTextContent(newTextContent: String?): HtmlElement {
        textContent = newTextContent
        return this
    }

    fun setZIndex(newZIndex: Int?): HtmlElement {
        zIndex = newZIndex
        return this
    }

    /**
     * The clamp is written only when textContent is set.
     */
    fun setLineClamp(newMaxLines: Int?): HtmlElement {
        lineClamp = newMaxLines
        return this
    }

    fun setMaxLines(newMaxLines: Int?): HtmlElement {
        maxLines = newMaxLines
        return this
    }

    fun setBorder(newBorder: BorderWidth?): HtmlElement {
        border = newBorder
        return this
    }

    fun setBorderRadius(newBorderRadius: BorderRadius?): HtmlElement {
        borderRadius = newBorderRadius
        return this
    }

    fun setBorderColor(newBorderColor: ColorValue?): HtmlElement {
        borderColor = newBorderColor
        return this
    }

    fun setBoxShadow(newBoxShadow: Int?): HtmlElement {
        boxShadow = newBoxShadow
        return this
    }

    fun setOpacity(newOpacity: Float?): HtmlElement {
        opacity = newOpacity
        return this
    }

    fun setTextAlign(newTextAlign: TextAlign?): HtmlElement {
        textAlign = newTextAlign
        return this
    }

    fun setFontWeight(newFontWeight: FontWeight?): HtmlElement {
        fontWeight = newFontWeight
        return this
    }

    fun setFontStyle(newFontStyle: FontStyle?): HtmlElement {
        fontStyle = newFontStyle
        return this
    }

    fun setLetterSpacing(newLetterSpacing: Float?): HtmlElement {
        letterSpacing = newLetterSpacing
        return this
    }

    fun setLineHeight(newLineHeight: Int): HtmlElement {
        lineHeight = newLineHeight
        return this
    }

    fun setBitmap(newBitmap: Bitmap?): HtmlElement {
        bitmap = newBitmap
        return this
    }

    fun setElementType(newElementType: ElementType): HtmlElement {
        elementType = newElementType
        return this
    }

    fun setTextDirection(newTextDirection: String?): HtmlElement {
        direction = newTextDirection
        return this
    }

    fun setUnicodeBidi(newUnicodeBidi: String?): HtmlElement {
        unicodeBidi = newUnicodeBidi
        return this
    }

    /**
     * After toJson this returns the id given to the last child node, not the element's own id.
     */
    fun getNodeId(): Int {
        return nodeId
    }
}
