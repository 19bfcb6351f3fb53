package com.rallaro.polaris.session.protocol

import app.logging.LogHelper
import app.session3.SessionPlatform
import app.session3.SessionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The private constructor means Messages is never instantiated; it only groups the message types.
 */
class Messages private constructor() {

    sealed class FromBackend {
        class FailedToParse(private val wrongMessage: String)

        companion object {
            fun parseMessage(message: String): FromBackend? {
                // kotlinx SerializationException extends IllegalArgumentException, so malformed or
                // mismatched input is logged and returned as null; other exceptions still reach
                // the caller.
                return try {
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    LogHelper.logError("Messages", "Deserialization error: ", e)
                    null
                }
            }
        }

        sealed class SessionEvent: FromBackend() {
            /**
             * SerialName strings are the wire field names; Kotlin properties can be renamed
             * freely, but changing these strings breaks decoding.
             */
            @Serializable
            data class Created(
                @SerialName("CompanyId") val companyId: String,
                @SerialName("SessionId") val sessionId: String,
                @SerialName("SessionType") val sessionType: SessionType,
                @SerialName("SupportType") val supportType: SessionPlatform,
                @SerialName("RecordingEnabled") val recordingEnabled: Boolean,
                @SerialName("SourceApp") val sourceApp: String,
                @SerialName("CreatedByAgent") val agent: CreatedByAgent,
            ) : SessionEvent() {
                @Serializable
                data class CreatedByAgent(@SerialName("Name") val name: String)
            }
            
            sealed class CustomerEvent : SessionEvent() {
                @Serializable
                class AppletDownloadFinished: CustomerEvent()
            }
        }
    }
}
