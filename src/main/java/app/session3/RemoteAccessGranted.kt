/*
 * Session event that records which type of remote access the customer granted.
 */
package app.session3

internal class RemoteAccessGranted(
    val remoteAccessType: CustomerActionType,
) : BaseSessionEvent()
