/*
 * Data-class session state built on SessionState(2), carrying an optional hostName.
 */
package app.session3

data class RemoteControlPermissionDenied(
    val hostName: String?
) : SessionState(2)
