package com.rallaro.polaris.session.protocol

import app.session3.FeaturesSerializer
import app.session3.SessionFeature
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.logging.LogHelper

class Messages {
    sealed class FromBackend {
        sealed class SessionEvent: FromBackend() {

            @Serializable
            data class Ended(
                @SerialName("Reason") val reason: String,
                @SerialName("ShowWrapupScreen") val showWrapupScreen: Boolean
            ): SessionEvent()


            @Serializable
            data class CustomerNameChanged(
                @SerialName("CustomerName") val customerName: String?
            ): SessionEvent()

            @Serializable
            data class FeaturesDisabled(
                @SerialName("Features") val features: Array<DisabledFeature>,
                @SerialName("SessionId") val sessionId: String
            ): SessionEvent() {
                @Serializable
                data class DisabledFeature(
                    @SerialName("Name")
                    @Serializable(with = FeaturesSerializer::class)
                    val feature: SessionFeature,
                    @SerialName("Reason") val reason: String
                )
            }
        }

        @Suppress("NAME_SHADOWING")
        companion object {

            /**
             * Returns null rather than throwing when the text cannot be decoded, so callers must
             * handle null.
             */
            fun parseMessage(message: String): FromBackend? {
                return try {
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    LogHelper.logError("Messages", "Deserialization error: ", e)
                    return null
                }
            }
        }
    }
}
