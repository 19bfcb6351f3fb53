package com.rallaro.polaris.session.protocol

import app.logging.FlowGlobals
import app.logging.LogHelper
import logger.Logger2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class Messages {
    abstract class FromBackend {
        companion object {
            /**
             * Returns null instead of throwing when the text cannot be decoded, so callers must
             * handle a null result.
             */
            fun parseMessage(message: String): FromBackend? {
                try {
                    // Serialization failures in kotlinx.serialization extend
                    // IllegalArgumentException, so the catch below covers malformed or unexpected
                    // input.
                    return deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    // for deserialization errors
                    val logger: Logger2 = FlowGlobals.logger
                    LogHelper.logError("Messages", "Deserialization error: ", e)
                    return null
                }
            }
        }

        abstract class SessionEvent : FromBackend() {
            @Serializable
            class ClientConnected : SessionEvent() {
                /**
                 * OsFamily, IpAddress and UserAgent have no defaults, so a message without any of
                 * them fails to decode; the other fields may be absent.
                 */
                @Serializable
                data class ClientInfo(
                    @SerialName("CustomerName") val customerName: String? = null,
                    @SerialName("OsFamily") val osFamily: String,
                    @SerialName("IpAddress") val ipAddress: String,
                    @SerialName("UserAgent") val userAgent: String,
                    @SerialName("Language") val language: Language? = null,
                    @SerialName("CustomerHostName") val customerHostName: String? = null,
                ) {
                    @Serializable
                    data class Language(
                        @SerialName("Display") val display: String? = null,
                        @SerialName("Browser") val browser: String? = null,
                    )
                }
            }

            @Serializable
            class Closed : SessionEvent()
        }
    }

}
