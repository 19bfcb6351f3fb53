package com.rallaro.polaris.session.protocol

import app.logging.LogHelper
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class Messages {

    sealed class FromBackend {

        companion object {
            // Returns null when the message cannot be deserialized.
            fun parseMessage(message: String): FromBackend? {
                return try {
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    LogHelper.error("Messages", "Deserialization error: ", e)
                    null
                }
            }
        }


        sealed class SessionEvent : FromBackend() {

            @Serializable
            class ReturnedFromTechnicalHold : SessionEvent()

            /**
             * SerialName fixes the capitalized wire keys, so renaming the Kotlin properties here
             * or below leaves the message format unchanged.
             */
            @Serializable
            data class SessionPickedUp(
                @SerialName("SessionId")
                val sessionId: String
            ) : SessionEvent()

            @Serializable
            data class SessionNoteChanged(
                @SerialName("SessionNote")
                val sessionNote: String,
            ) : SessionEvent()
        }
    }
}
