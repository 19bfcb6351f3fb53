package app.session3

/**
 * hostName may be null; uses the same SessionState(2) base as the permission-request states.
 */
data class ProDeviceNoUser(
    val hostName: String?
) : SessionState(2)
