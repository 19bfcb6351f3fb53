package com.rallaro.polaris.session.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.logging.FlowGlobals
import logging.logError

class Messages {

    // #region -------------------------------- Messages sent from the backend to the client --------------

    sealed class FromBackend {

        object Heartbeat : FromBackend()

        @Serializable
        data class ConnectionEstablished(
            @SerialName("AuthenticationType") val authenticationType: String,
            @SerialName("UserId") val userId: String,
        ) : FromBackend()

        @Serializable
        data class CreateSessionRejected(
            @SerialName("Reason") val reason: String,
        ) : FromBackend()

        @Serializable
        class DetachedFromSession() : FromBackend()

        @Serializable
        data class ConnectToSessionRejected(
            @SerialName("SessionId") val sessionId: String,
            @SerialName("AlternativeUrl") val alternativeUrl: String?,
        ) : FromBackend()

        companion object {

            /**
             * Parses a message received from the backend into a [Messages.FromBackend] sealed class,
             * or returns null if it cannot be parsed.
             */
            fun parseMessage(message: String): FromBackend? {
                return try {
                    // Only IllegalArgumentException is caught, which includes kotlinx
                    // SerializationException; any other exception reaches the caller.
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    // This is a best effort to parse messages.
                    with(FlowGlobals.scope) {
                        logError("Messages", "Deserialization error: ", e)
                    }
                    // Malformed input yields null after logging, so callers must treat null as an
                    // unparseable message rather than expect a throw.
                    null
                }
            }
        }
    }

}
