package com.rallaro.polaris.session.protocol

import flow.Logger2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.logging.FlowGlobals
import app.logging.LogHelper

// Message types received from the backend, and the entry point that parses a raw string into one of them.
class Messages {

    /**
     * Sealed, so an exhaustive when over a parsed message must be updated whenever a message type
     * is added.
     */
    sealed class FromBackend {
        @Serializable
        data class RequestedSessionCreated(
            @SerialName("SessionId") val sessionId: String,
            @SerialName("SessionType") val sessionType: String,
        ) : FromBackend()

        /**
         * Nested sealed group lets callers match every session event with one branch.
         */
        sealed class SessionEvent : FromBackend() {
            @Serializable
            data class AccountingInfoChanged(
                @SerialName("AccountingInfo") val accountingInfo: String,
            ) : SessionEvent()

            @Serializable
            data class AutoAdminModeChanged(
                @SerialName("IsAutoAdminMode") val isAutoAdminMode: Boolean,
            ) : SessionEvent()
        }

        @Serializable
        data class MediaMessage(
            @SerialName("SessionId") val sessionId: String,
            @SerialName("MediaSessionId") val mediaSessionId: String,
            @SerialName("Content") val content: String
        ) : FromBackend()

        companion object {

            // Returns null when the message cannot be deserialized.
            fun parseMessage(message: String): FromBackend? {
                return try {
                    deserializer.deserialize(message)
                } catch (re: IllegalArgumentException) {
                    val logger: Logger2 = FlowGlobals.logger
                    LogHelper.error("Messages", "Deserialization error: ", re)
                    null
                }
            }
        }
    }
}
