package com.rallaro.polaris.session.protocol

import app.logging.logError
import app.session3.CustomerActionType
import app.session3.SafeEnumSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class Messages {

    sealed class FromBackend {

        companion object {
            fun parseMessage(message: String): FromBackend? {
                return try {
                    // SerializationException from kotlinx.serialization extends
                    // IllegalArgumentException, so malformed input or a missing required field
                    // returns null and is logged. Other exception types still propagate to the
                    // caller.
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    logError("Messages", "Deserialization error: ", e)
                    null
                }
            }
        }

        sealed class SessionEvent : FromBackend() {
            @Serializable
            data class RecordingStopped(
                @SerialName("SessionId") val sessionId: String,
                @SerialName("Time") val timeString: String,
                @SerialName("Message") val message: String? = null,
            ) : SessionEvent()

            @Serializable
            data class RemoteAccessEvent(
                @SerialName("SessionId") val sessionId: String,
                @SerialName("Time") val timeString: String,
                @SerialName("Event") val eventDetails: Details,
            ) : SessionEvent() {

                /**
                 * Only Type is required here, so a Details without it fails the whole message. An
                 * absent RemoteAccessType falls back to Unknown.
                 */
                @Serializable
                data class Details(
                    @SerialName("PeerId") val peerId: String? = null,
                    @SerialName("Reason") val reason: String? = null,
                    @SerialName("RemoteAccessType")
                    @Serializable(with = SafeEnumSerializer::class)
                    val remoteAccessType: CustomerActionType = CustomerActionType.Unknown,
                    @SerialName("Type") val type: String
                )
            }
        }

    }
}
