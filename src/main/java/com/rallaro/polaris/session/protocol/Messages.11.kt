package com.rallaro.polaris.session.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.logging.logError

object Messages {
    sealed class FromBackend {
        sealed class SessionEvent : FromBackend() {
            sealed class CustomerEvent : SessionEvent() {

                @Serializable
                sealed class ServiceElevationEvent : CustomerEvent() {

                    @Serializable
                    data class CredentialsNeeded(
                        @SerialName("Reason") val reason: String? = null
                    ) : ServiceElevationEvent()

                    @Serializable
                    data class ElevationFailed(
                        @SerialName("Reason") val reason: String? = null
                    ) : ServiceElevationEvent()

                    @Serializable
                    class ElevationStarted : ServiceElevationEvent()
                }

                @Serializable
                class TermsOfServiceAccepted : CustomerEvent()
            }
        }

        companion object {
            /**
             * Returns null after logging when deserialization throws IllegalArgumentException; any
             * other exception reaches the caller.
             */
            fun parseMessage(message: String): FromBackend? = try {
                deserializer.deserialize(message)
            } catch (ex: IllegalArgumentException) {
                logError("Messages", "Deserialization error: ", ex)
                null
            }

            private val deserializer = BackendMessageDeserializer()
        }
    }
}
