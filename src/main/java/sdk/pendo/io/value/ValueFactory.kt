/*
 * Wraps a name in a new StringValue on every call.
 */
package sdk.pendo.io.value

public fun of(name: String): StringValue = StringValue(name)
