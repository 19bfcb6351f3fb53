package com.rallaro.polaris.session.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.logging.LogHelper

class Messages {
    sealed class FromBackend {

        sealed class SessionEvent: FromBackend() {

            sealed class CustomerEvent: SessionEvent() {
                /**
                 * The SerialName values are the serialized keys, so renaming a Kotlin property
                 * keeps the format, while editing a SerialName changes the expected key.
                 */
                @Serializable
                data class BasicSysInfo(
                        @SerialName("ScreenResolution") val screenResolution: Resolution,
                        @SerialName("BrowserResolution") val browserResolution: Resolution,
                        @SerialName("Browser") val browser: String,
                        @SerialName("OperatingSystem") val operatingSystem: String,
                        @SerialName("IpAddress") val ipAddress: String,
                        @SerialName("Location") val location: String,
                ): CustomerEvent() {
                    @Serializable
                    data class Resolution(
                        @SerialName("Width") val width: Int,
                        @SerialName("Height") val height: Int
                    )
                }

                /**
                 * With no fields and no data modifier, instances compare by identity, so two
                 * parsed events are never equal.
                 */
                @Serializable
                class AppletDownloadStarted: CustomerEvent()

                @Serializable
                class CameraAccessDenied: CustomerEvent()
            }
        }

        companion object {
            // Returns null when the message cannot be deserialized
            fun parseMessage(message: String): FromBackend? {
                // Only IllegalArgumentException becomes null; any other exception thrown by the
                // deserializer reaches the caller.
                try {
                    return deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    LogHelper.logErrorStatic("Messages", "Deserialization error: ", e)
                    return null
                }
            }
        }
    }
}
