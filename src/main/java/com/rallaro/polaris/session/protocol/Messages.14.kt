package com.rallaro.polaris.session.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import logging.logError

class Messages {

    sealed class FromBackend {
        companion object {
            // Returns null when the message cannot be deserialized.
            fun parseMessage(message: String): FromBackend? =
                try {
                    deserializer.deserialize(message)
                } catch (exception: IllegalArgumentException) {
                    // Only IllegalArgumentException becomes null; any other exception thrown by
                    // the deserializer propagates to the caller.
                    logError("Messages", "Deserialization error: ", exception)
                    null
                }
        }

        sealed class SessionEvent : FromBackend() {
            @Serializable
            data class PinGenerated(
                @SerialName("PinCode") val pin: Int,
                @SerialName("SessionId") val sessionId: String,
            ) : SessionEvent()
            sealed class ProDeviceEvent : SessionEvent() {
                object RemoteControlPermissionRequested : ProDeviceEvent()
                object RemoteControlPermissionAllowed : ProDeviceEvent()
                object RemoteControlPermissionAccepted : ProDeviceEvent()
                object RemoteControlPermissionDenied : ProDeviceEvent()
                object ProDeviceNoUser : ProDeviceEvent()
                object ProDeviceNotYetAvailable : ProDeviceEvent()
            }
            @Serializable
            data class PutOnTechnicalHold(
                @SerialName("TechnicalHoldReason") val technicalHoldReason: String,
                @SerialName("SessionId") val sessionId: String,
            ) : SessionEvent()
            /**
             * Time is kept as a raw string; no date parsing happens here.
             */
            @Serializable
            data class RecordingStarted(
                @SerialName("SessionId") val sessionId: String,
                @SerialName("Time") val timeString: String,
            ) : SessionEvent()
        }
    }
}
