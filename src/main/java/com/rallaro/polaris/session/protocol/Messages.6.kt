package com.rallaro.polaris.session.protocol

import app.logging.LogHelper
import app.session3.FeaturesSerializer
import app.session3.SessionFeature
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

object Messages {

    sealed class FromBackend {

        companion object {

            /**
             * Returns null after logging when the text cannot be decoded, so callers must handle a
             * missing message.
             */
            fun parseMessage(message: String): FromBackend? {
                // Only IllegalArgumentException is caught, which includes kotlinx.serialization's
                // SerializationException; other failures still propagate.
                return try {
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    LogHelper.log("Messages", "Deserialization error: ", e)
                    null
                }
            }
        }

        sealed class SessionEvent : FromBackend() {

            @Serializable
            data class ConsoleConnected(
                @SerialName("Technician") val technician: Technician,
                @SerialName("SessionId") val sessionId: String,
                @SerialName("SupportedFeatures")
                val supportedFeatures: Array<@Serializable(with = FeaturesSerializer::class) SessionFeature>,
            ) : SessionEvent() {

                // Arrays are compared by content, not by reference.
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    // Requires an exact class match, so instances of other classes never compare
                    // equal.
                    if (javaClass != other?.javaClass) return false

                    other as ConsoleConnected

                    if (technician != other.technician) return false
                    if (sessionId != other.sessionId) return false
                    if (!supportedFeatures.contentEquals(other.supportedFeatures)) return false

                    return true
                }

                override fun hashCode(): Int {
                    var result = technician.hashCode()
                    result = 31 * result + sessionId.hashCode()
                    // Pairs with contentEquals in equals; the default array hash would give equal
                    // messages different hashes.
                    result = 31 * result + supportedFeatures.contentHashCode()
                    return result
                }

                @Serializable
                data class Technician(
                    @SerialName("Name") val name: String
                )
            }
        }
    }
}
