/*
 * Session event carrying a nullable deadline alongside the access type it is built with.
 */
package app.session3

internal class TimedAccess(
    remoteAccessType: CustomerActionType,
    val deadline: Long?,
) : BaseSessionEvent()
