package com.rallaro.polaris.session.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.logging.FlowGlobals
import logging.logError
import app.session3.SessionFeature

class Messages {
    sealed class FromBackend {
        companion object {

            fun parseMessage(message: String): FromBackend? {
                return try {
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    FlowGlobals.scope.logError("Messages", "Deserialization error: ", e)
                    null
                }
            }
        }

        sealed class SessionEvent : FromBackend() {

            @Serializable
            data class MediaSessionEvent(
                @SerialName("SessionId")
                val sessionId: String,
                @SerialName("Time")
                val timeString: String,
                @SerialName("MediaEvent")
                val mediaEvent: MediaEvent
            ) : SessionEvent() {
                @Serializable
                data class MediaEvent(
                    @SerialName("MediaSessionId")
                    val mediaSessionId: String? = null,
                    @SerialName("Type")
                    val type: String
                )
            }

            /**
             * Features is an Array, so the generated equals and hashCode compare it by reference,
             * not by contents.
             */
            @Serializable
            data class FeaturesEnabled(
                @SerialName("Features")
                val features: Array<SessionFeature>,
                @SerialName("SessionId")
                val sessionId: String
            ) : SessionEvent()

            @Serializable
            class FileBrowserResponse: SessionEvent()
        }
    }
}
