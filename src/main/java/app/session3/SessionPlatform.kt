package app.session3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The platform a session supports, the "SupportType" of the backend's Created event.
 */
@Serializable
@SerialName("com.rallaro.polaris.session.SessionApi.SupportType")
enum class SessionPlatform {
    Desktop,
}
