package com.rallaro.polaris.session.protocol

import kotlinx.serialization.Serializable
import app.logging.FlowGlobals
import app.logging.LogHelper

internal object Messages {

    // Messages sent by the backend -------------------------------------------------------------

    sealed class FromBackend {

        sealed class SessionEvent : FromBackend() {

            /**
             * These events carry no fields, so each one is identified only by its type.
             */
            sealed class CustomerEvent : SessionEvent() {

                @Serializable
                class CameraSharingPaused : CustomerEvent()

                @Serializable
                class CameraSharingResumed : CustomerEvent()

                @Serializable
                class RedirectingToAppStore : CustomerEvent()

                @Serializable
                class RemoteControlStarted : CustomerEvent()

                @Serializable
                class RemoteControlFailed : CustomerEvent()

                @Serializable
                class ScreenBlankingFailed : CustomerEvent()
            }
        }

        companion object {

            /**
             * Returns null when the text cannot be decoded.
             */
            fun parseMessage(message: String): FromBackend? {
                // kotlinx.serialization's SerializationException extends IllegalArgumentException,
                // so malformed or unknown messages are caught here and yield null; other
                // exceptions still propagate.
                return try {
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    FlowGlobals.state
                    LogHelper.logError("Messages", "Deserialization error: ", e)
                    null
                }
            }
        }
    }
}
