/*
 * Wraps a string whose text form is the bare value.
 */
package text.wrapper

data class TextValue(val value: String) {
    override fun toString(): String {
        return value
    }
}
