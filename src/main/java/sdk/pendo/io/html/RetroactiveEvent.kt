/*
 * Base for JSON-serializable events holding a timestamp and retroactiveScreenId.
 */
package sdk.pendo.io.html

internal abstract class RetroactiveEvent(
    val timestamp             : Long,
    val retroactiveScreenId    : String

) : JsonSerializable
