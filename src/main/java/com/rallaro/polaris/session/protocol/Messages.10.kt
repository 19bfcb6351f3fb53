package com.rallaro.polaris.session.protocol

import app.logging.LogHelper
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

object Messages {

    sealed class FromBackend {
        sealed class SessionEvent : FromBackend() {

            sealed class CustomerEvent : SessionEvent() {

                @Serializable
                class SelectingScreenToShare : CustomerEvent()

                @Serializable
                @Suppress("ConstructorParameterNaming")
                data class ScreenBlankingSucceeded(@SerialName("Blanked") val blanked: Boolean) : CustomerEvent()
            }
        }

        companion object {
            /**
             * Parses [message] on a String into an instance of [FromBackend].
             * @return The parsed [FromBackend] instance, or null if it cannot be deserialized.
             */
            fun parseMessage(message: String): FromBackend? {
                // Only IllegalArgumentException is logged and turned into null; any other
                // exception from the deserializer reaches the caller.
                return try {
                    deserializer.deserialize(message)
                } catch (x: IllegalArgumentException) {
                    LogHelper.logError("Messages", "Deserialization error: ", x)
                    null
                }
            }
        }
    }

}
