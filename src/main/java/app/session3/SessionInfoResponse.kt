/*
 * The reply to the session-host lookup is deserialized into this class, and its Host value is the
 * websocket URL that fetchWebsocketUrl returns.
 */
package app.session3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.rallaro.polaris.session.SessionApi.SessionInfoResponse")
public data class SessionInfoResponse(
    public val Host: String,
)
