package app.session3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The kind of session: the backend's Created event carries it as "SessionType", and the device
 * list hands it to the session screen in the "key_session_type" extra.
 */
@Serializable
@SerialName("com.rallaro.polaris.session.SessionApi.SessionType")
enum class SessionType {
    Attended,
    Unattended,
    EXISTING,
}
