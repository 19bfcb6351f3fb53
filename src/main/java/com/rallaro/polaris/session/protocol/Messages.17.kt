package com.rallaro.polaris.session.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.logging.LogHelper

// Holds the entry point that parses incoming backend messages and the classes of
// session events that the client does not handle. The companion's
//   private val deserializer: BackendMessageDeserializer
// is declared with the other members of this class.
object Messages {
    sealed class FromBackend {
        companion object {
            /**
             * Returns null when the message cannot be decoded. kotlinx SerializationException
             * extends IllegalArgumentException, so it is caught here, but any other exception
             * reaches the caller.
             */
            fun parseMessage(message: String): FromBackend? = try {
                deserializer.deserialize(message)
            } catch (e: IllegalArgumentException) {
                LogHelper.logError("Messages", "Deserialization error: ", e)
                null
            }
        }

        sealed class SessionEvent : FromBackend() {
            /**
             * These events must still decode so that parsing succeeds, though the client does not
             * act on them.
             */
            sealed class UnhandledEvents : SessionEvent() {

                /**
                 * The backend sends the id under the capitalised key "SessionId", so the property
                 * name cannot serve as the key.
                 */
                @Serializable
                data class Moved(
                    @SerialName("SessionId")
                    val sessionId: String,
                ) : UnhandledEvents()

                @Serializable
                class WebChatOpened : UnhandledEvents()

                @Serializable
                class RcStateChange : UnhandledEvents()

                @Serializable
                class LoginScreenEvent : UnhandledEvents()

                @Serializable
                class ClientDisconnected : UnhandledEvents()

                @Serializable
                data class ConsoleDisconnected(
                    @SerialName("SessionId")
                    val sessionId: String,
                ) : UnhandledEvents()
            }
        }
    }
}
