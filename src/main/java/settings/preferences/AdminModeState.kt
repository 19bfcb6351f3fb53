package settings.preferences

/** Admin (service) mode on the end user's device, as the backend reports it. */
sealed class AdminModeState

/** Admin mode can be used; [reason] tells why the last elevation failed, if it did. */
data class AdminModeEnabled(val reason: String?) : AdminModeState()

/** The device already runs in service mode. */
object AdminModeDisabled : AdminModeState()

/** The end user's device asks for admin credentials. */
data class AdminCredentialsNeeded(val reason: String?) : AdminModeState()
