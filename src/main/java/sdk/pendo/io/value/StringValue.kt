/*
 * Wraps a string so that equality and hashing depend only on its content, and toString returns the
 * raw string unchanged.
 */
package sdk.pendo.io.value

class StringValue(override val value: String) : Value<String, StringValue> {
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is StringValue -> false
        value != other.value -> false
        else -> true
    }

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value
}
