/*
 * Turns JSON text from the session backend into typed FromBackend objects, and builds the JSON
 * text of outgoing commands as ToBackend objects. Incoming text enters through
 * FromBackend.parseMessage, which calls one shared BackendMessageDeserializer. deserialize reads
 * the outer Type and Payload, session events are routed again by their own Type, and customer,
 * service-elevation and pro-device events go one or two levels deeper into nested Event objects.
 * Each chosen JSON object is decoded with kotlinx.serialization into a @Serializable class, with
 * unknown keys ignored. Each ToBackend subclass fixes its whole message string in its constructor,
 * and free-text fields are escaped with jsonString first.
 */
package com.rallaro.polaris.session.protocol

import app.logging.LogHelper
import app.session3.CustomerActionType
import app.session3.FeaturesSerializer
import app.session3.SafeEnumSerializer
import app.session3.SessionFeature
import app.session3.SessionPlatform
import app.session3.SessionType
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.security.InvalidParameterException

/**
 * Escapes a value so it can sit between the double quotes of a JSON string literal; the caller
 * writes the surrounding quotes. Example: a"b\c becomes a\"b\\c. Characters not matched below,
 * including non-ASCII letters, are copied unchanged. The builder's starting capacity is only a
 * size hint and grows when escapes lengthen the text.
 */
private fun jsonString(value: String): String {
    val sb = StringBuilder(value.length)
    for (c in value) {
        when {
            c == '"' -> sb.append("\\\"")
            c == '\\' -> sb.append("\\\\")
            c < ' ' || c == '\u2028' || c == '\u2029' -> sb.append(String.format("\\u%04x", c.code))
            else -> sb.append(c)
        }
    }
    return sb.toString()
}

/**
 * Groups the incoming (FromBackend) and outgoing (ToBackend) message types and holds no state of
 * its own.
 */
class Messages {
    /**
     * Root of every decoded incoming message. deserialize returns the top-level subclasses, and
     * session events arrive as SessionEvent subclasses.
     */
    sealed class FromBackend {
        /**
         * Has no fields, so one instance can serve every parse. Each method builds its own Json
         * configuration.
         */
        class BackendMessageDeserializer {
            /**
             * Needs a non-null payload that has a MissedSessionEvents array; otherwise it throws
             * IllegalArgumentException, which parseMessage turns into null. Each missed event goes
             * through deserializeSessionEvent, which returns null for an unknown Type, so
             * mapNotNull drops those. Decoding errors inside an event still propagate.
             */
            private fun deserializeConnectToSessionAccepted(element: JsonElement?): FromBackend {
                if (element != null) {
                    // A SessionId of JSON null is a JsonNull primitive, whose content is the text
                    // "null". Such a value reaches the result as that text and does not fail here.
                    val sessionId = element.jsonObject["SessionId"]?.jsonPrimitive?.content
                    val missedSessionEvents = element.jsonObject["MissedSessionEvents"]
                    // Without a MissedSessionEvents key, control falls through to the exception
                    // below, even when SessionId is present.
                    if (missedSessionEvents != null) {
                        // Events that cannot be deserialized are skipped
                        val events = missedSessionEvents.jsonArray.mapNotNull { deserializeSessionEvent(it) }
                        // A missing SessionId key makes the non-null assertion throw
                        // NullPointerException. parseMessage does not catch that exception, so it
                        // reaches the caller.
                        return ConnectToSessionAccepted(sessionId!!, events)
                    }
                }
                // The whole payload is included in the message for logging. A null payload shows
                // as "null".
                throw IllegalArgumentException("Unknown ConnectToSessionAccepted message: $element")
            }

            /**
             * Decodes the CustomerEvent found under element.Event, chosen by Event.Type. Example:
             * {"Type":"CustomerEvent","Event":{"Type":"CameraSharingPaused"}} yields a
             * CameraSharingPaused instance.
             */
            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeCustomerEvent(element: JsonElement): SessionEvent {

                // Only ignoreUnknownKeys is set here. Unlike deserializeSessionEvent, this Json is
                // not lenient.
                val json = Json {
                    ignoreUnknownKeys = true
                }

                // A missing Event, or an Event without Type, leaves messageType null. That case
                // ends in the else branch.
                val messageDetails = element.jsonObject["Event"]
                val messageType = messageDetails?.jsonObject?.get("Type")?.jsonPrimitive?.content

                // Most branches decode the whole Event object. ServiceElevationEvent instead
                // passes that object on, so its own nested Event.Type picks the subclass.
                // BasicSysInfo decodes only the Event.Message object.
                return when (messageType) {
                    "ScreenBlankingSucceeded" -> {
                        // The Event object still contains its Type key. ignoreUnknownKeys lets
                        // classes without a Type property decode it.
                        json.decodeFromString<SessionEvent.CustomerEvent.ScreenBlankingSucceeded>(
                            messageDetails.toString()
                        )
                    }

                    "ServiceElevationEvent" -> deserializeServiceElevationEvent(messageDetails!!)
                    "ScreenBlankingFailed" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.ScreenBlankingFailed>(
                            messageDetails.toString()
                        )
                    }

                    "RemoteControlFailed" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.RemoteControlFailed>(
                            messageDetails.toString()
                        )
                    }

                    "RemoteControlStarted" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.RemoteControlStarted>(
                            messageDetails.toString()
                        )
                    }

                    "CameraAccessDenied" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.CameraAccessDenied>(
                            messageDetails.toString()
                        )
                    }

                    "AppletDownloadStarted" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.AppletDownloadStarted>(
                            messageDetails.toString()
                        )
                    }

                    "RcStateChange" -> {
                        // RcStateChange arrives as a customer event but is built as an
                        // UnhandledEvents subclass. Callers that check for CustomerEvent do not
                        // match it.
                        json.decodeFromString<SessionEvent.UnhandledEvents.RcStateChange>(
                            messageDetails.toString()
                        )
                    }

                    "BasicSysInfo" -> {
                        // If Message is absent, the lookup yields null and its text is "null".
                        // Decoding "null" into this non-null class throws a
                        // SerializationException.
                        json.decodeFromString<SessionEvent.CustomerEvent.BasicSysInfo>(
                            messageDetails!!.jsonObject["Message"].toString()
                        )
                    }

                    "WebChatOpened" -> {
                        json.decodeFromString<SessionEvent.UnhandledEvents.WebChatOpened>(
                            messageDetails.toString()
                        )
                    }

                    "RedirectingToAppStore" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.RedirectingToAppStore>(
                            messageDetails.toString()
                        )
                    }

                    "CameraSharingPaused" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.CameraSharingPaused>(
                            messageDetails.toString()
                        )
                    }

                    "CameraSharingResumed" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.CameraSharingResumed>(
                            messageDetails.toString()
                        )
                    }

                    "SelectingScreenToShare" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.SelectingScreenToShare>(
                            messageDetails.toString()
                        )
                    }

                    "LoginScreenEvent" -> {
                        json.decodeFromString<SessionEvent.UnhandledEvents.LoginScreenEvent>(
                            messageDetails.toString()
                        )
                    }

                    "AppletDownloadFinished" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.AppletDownloadFinished>(
                            messageDetails.toString()
                        )
                    }

                    "TermsOfServiceAccepted" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.TermsOfServiceAccepted>(
                            messageDetails.toString()
                        )
                    }

                    else -> {
                        // InvalidParameterException extends IllegalArgumentException, so
                        // parseMessage catches it and returns null.
                        throw InvalidParameterException("Unknown CustomerEvent: $element")
                    }
                }
            }

            /**
             * Decodes the whole payload object into MediaMessage, ignoring unknown keys. A null
             * payload throws IllegalArgumentException.
             */
            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeMediaMessage(element: JsonElement?): MediaMessage {

                val json = Json {
                    ignoreUnknownKeys = true
                }

                if (element != null) {
                    return json.decodeFromString<MediaMessage>(element.toString())
                } else {
                    // The concatenation always gives the text "Unknown message: null", because
                    // this branch runs only for a null element.
                    throw IllegalArgumentException("Unknown message: " + null)
                }
            }

            /**
             * Maps element.Event.Type to one of the ProDeviceEvent singletons. No other field of
             * the event is read.
             */
            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeProDeviceEvent(element: JsonElement): SessionEvent {

                val messageDetails = element.jsonObject["Event"]
                // A missing Event or Type becomes the empty type, which no branch matches, so it
                // throws below.
                val messageType =
                    messageDetails?.jsonObject?.get("Type")?.jsonPrimitive?.content ?: ""

                // Wire names and object names differ for two cases:
                // "ProDeviceAcceptedRemoteControl" maps to RemoteControlPermissionAccepted, and
                // "ProDeviceDeclinedRemoteControl" maps to RemoteControlPermissionDenied.
                return when (messageType) {
                    "ProDeviceAcceptedRemoteControl" -> {
                        SessionEvent.ProDeviceEvent.RemoteControlPermissionAccepted
                    }

                    "ProDeviceAllowedRemoteControl" -> {
                        SessionEvent.ProDeviceEvent.RemoteControlPermissionAllowed
                    }

                    "ProDeviceNoUser" -> {
                        SessionEvent.ProDeviceEvent.ProDeviceNoUser
                    }

                    "RemoteControlPermissionRequested" -> {
                        SessionEvent.ProDeviceEvent.RemoteControlPermissionRequested
                    }

                    "ProDeviceNotYetAvailable" -> {
                        SessionEvent.ProDeviceEvent.ProDeviceNotYetAvailable
                    }

                    "ProDeviceDeclinedRemoteControl" -> {
                        SessionEvent.ProDeviceEvent.RemoteControlPermissionDenied
                    }

                    else -> {
                        // IllegalArgumentException carrying the whole event text. parseMessage
                        // turns it into null, and inside deserializeConnectToSessionAccepted it
                        // aborts the whole list.
                        throw IllegalArgumentException(element.toString())
                    }
                }
            }

            /**
             * Receives the Event object of a CustomerEvent and reads one level deeper, so the full
             * path is TheEvent.Event.Event.Type. Example:
             * {"Event":{"Type":"ElevationFailed","Reason":"x"}} decodes to ElevationFailed with
             * reason x.
             */
            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeServiceElevationEvent(element: JsonElement): SessionEvent {
                val json = Json {
                    ignoreUnknownKeys = true
                }
                val messageDetails = element.jsonObject["Event"]
                val messageType = messageDetails?.jsonObject?.get("Type")?.jsonPrimitive?.content

                return when (messageType) {
                    "CredentialsNeeded" -> {
                        // Decodes the nested Event object, not the element passed in. Reason is
                        // optional and defaults to null.
                        json.decodeFromString<SessionEvent.CustomerEvent.ServiceElevationEvent.CredentialsNeeded>(
                            messageDetails.toString()
                        )
                    }

                    "ElevationStarted" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.ServiceElevationEvent.ElevationStarted>(
                            messageDetails.toString()
                        )
                    }

                    "ElevationFailed" -> {
                        json.decodeFromString<SessionEvent.CustomerEvent.ServiceElevationEvent.ElevationFailed>(
                            messageDetails.toString()
                        )
                    }

                    else -> {
                        // InvalidParameterException is an IllegalArgumentException subtype, so
                        // parseMessage catches it as well.
                        throw InvalidParameterException("Unknown ServiceElevationEvent: $element")
                    }
                }
            }

            /**
             * Decodes one session event object, chosen by its Type key. It is used both for the
             * TheEvent of a SessionEvent envelope and for each entry of MissedSessionEvents.
             */
            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeSessionEvent(element: JsonElement?): SessionEvent? {
                val json = Json {
                    ignoreUnknownKeys = true
                    // Lenient mode also accepts quoted boolean literals and unquoted string
                    // literals in the event objects decoded here.
                    isLenient = true
                }

                // A null element, a non-primitive Type or a missing Type gives null here and
                // reaches the logging branch.
                val messageType =
                    element?.jsonObject?.get("Type")?.jsonPrimitive?.content

                // Each branch decodes the whole event, including its Type key. Unknown keys are
                // ignored, so Type needs no matching property.
                return when (messageType) {
                    "FeaturesEnabled" -> json.decodeFromString<SessionEvent.FeaturesEnabled>(
                        element.toString()
                    )

                    "Created" -> json.decodeFromString<SessionEvent.Created>(element.toString())
                    "SessionNoteChanged" -> json.decodeFromString<SessionEvent.SessionNoteChanged>(
                        element.toString()
                    )

                    "ClientConnected" -> json.decodeFromString<SessionEvent.ClientConnected>(
                        element.toString()
                    )

                    "FeaturesDisabled" -> json.decodeFromString<SessionEvent.FeaturesDisabled>(
                        element.toString()
                    )

                    "CustomerEvent" -> deserializeCustomerEvent(element!!)

                    "AutoAdminModeChanged" -> json.decodeFromString<SessionEvent.AutoAdminModeChanged>(
                        element.toString()
                    )

                    "RecordingStarted" -> json.decodeFromString<SessionEvent.RecordingStarted>(
                        element.toString()
                    )

                    "RecordingStopped" -> json.decodeFromString<SessionEvent.RecordingStopped>(
                        element.toString()
                    )

                    "PutOnTechnicalHold" -> json.decodeFromString<SessionEvent.PutOnTechnicalHold>(
                        element.toString()
                    )

                    "FileBrowserResponse" -> json.decodeFromString<SessionEvent.FileBrowserResponse>(
                        element.toString()
                    )

                    "PinGenerated" -> json.decodeFromString<SessionEvent.PinGenerated>(element.toString())
                    "Ended" -> json.decodeFromString<SessionEvent.Ended>(element.toString())
                    "Moved" -> json.decodeFromString<SessionEvent.UnhandledEvents.Moved>(element.toString())
                    "ConsoleConnected" -> json.decodeFromString<SessionEvent.ConsoleConnected>(
                        element.toString()
                    )

                    "ConsoleDisconnected" -> json.decodeFromString<SessionEvent.UnhandledEvents.ConsoleDisconnected>(
                        element.toString()
                    )

                    "ReturnedFromTechnicalHold" -> json.decodeFromString<SessionEvent.ReturnedFromTechnicalHold>(
                        element.toString()
                    )

                    "ProDeviceEvent" -> deserializeProDeviceEvent(element!!)

                    "ChatMessageReceived" -> json.decodeFromString<SessionEvent.ChatMessageReceived>(
                        element.toString()
                    )

                    "MediaSessionEvent" -> json.decodeFromString<SessionEvent.MediaSessionEvent>(
                        element.toString()
                    )

                    "RemoteAccessEvent" -> json.decodeFromString<SessionEvent.RemoteAccessEvent>(
                        element.toString()
                    )

                    "ClientDisconnected" -> json.decodeFromString<SessionEvent.UnhandledEvents.ClientDisconnected>(
                        element.toString()
                    )

                    "CustomerNameChanged" -> json.decodeFromString<SessionEvent.CustomerNameChanged>(
                        element.toString()
                    )

                    "AccountingInfoChanged" -> json.decodeFromString<SessionEvent.AccountingInfoChanged>(
                        element.toString()
                    )

                    "SessionPickedUp" -> json.decodeFromString<SessionEvent.SessionPickedUp>(
                        element.toString()
                    )

                    "Closed" -> json.decodeFromString<SessionEvent.Closed>(element.toString())
                    else -> {
                        // Unlike the other helpers, an unknown or missing Type is logged and
                        // returned as null, not thrown. This is what lets mapNotNull skip such
                        // entries and lets deserialize return null for a SessionEvent.
                        LogHelper.logError(TAG, "Unknown SessionEvent: $element", null)
                        null
                    }
                }
            }

            /**
             * Entry point for one raw message. It parses the outer object, then dispatches on its
             * Type, handing Payload, or Payload.TheEvent for session events, to the matching
             * decoder. It returns null only through the SessionEvent path.
             */
            @OptIn(ExperimentalSerializationApi::class)
            fun deserialize(message: String): FromBackend? {
                val json = Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                }
                // Parses leniently into a generic JSON tree. Later steps re-serialise parts of the
                // tree with toString and decode them again into typed classes.
                val messageObject = json.decodeFromString<JsonElement>(message)
                // A missing Payload is null. Branches that call toString on it then decode the
                // text "null", which throws a SerializationException.
                val payload = messageObject.jsonObject["Payload"]
                val messageType =
                    messageObject.jsonObject["Type"]?.jsonPrimitive?.content
                // Example: {"Type":"Heartbeat"} returns the Heartbeat object without reading
                // Payload, and {"Type":"SessionEvent","Payload":{"TheEvent":{"Type":"Closed"}}}
                // returns a Closed instance. Any other outer Type throws IllegalArgumentException.
                return when (messageType) {
                    "Heartbeat" -> Heartbeat
                    "ConnectToSessionAccepted" -> deserializeConnectToSessionAccepted(payload)
                    "DetachedFromSession" -> json.decodeFromString<DetachedFromSession>(
                        payload.toString()
                    )

                    "RequestedSessionCreated" -> json.decodeFromString<RequestedSessionCreated>(
                        payload.toString()
                    )

                    "SessionEvent" -> deserializeSessionEvent(payload?.jsonObject?.get("TheEvent"))
                    "ConnectToSessionRejected" -> json.decodeFromString<ConnectToSessionRejected>(
                        payload.toString()
                    )

                    "CreateSessionRejected" -> json.decodeFromString<CreateSessionRejected>(
                        payload.toString()
                    )

                    "ConnectionEstablished" -> json.decodeFromString<ConnectionEstablished>(
                        payload.toString()
                    )

                    "MediaMessage" -> deserializeMediaMessage(payload)
                    else -> throw IllegalArgumentException("Unknown message: $message")
                }
            }
        }

        companion object {
            private const val TAG = "Messages"

            /**
             * One shared deserializer is enough because BackendMessageDeserializer keeps no state
             * between calls.
             */
            private val deserializer = BackendMessageDeserializer()

            // Returns null when the message cannot be deserialized
            @OptIn(ExperimentalSerializationApi::class)
            fun parseMessage(message: String): FromBackend? {
                // Catches IllegalArgumentException and its subclasses. These include
                // SerializationException from every decodeFromString and the
                // InvalidParameterException thrown for unknown customer or elevation events. A
                // NullPointerException from a non-null assertion is not caught.
                return try {
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    LogHelper.logError(TAG, "Deserialization error: ", e)
                    null
                }
            }
        }

        /**
         * Singleton: every heartbeat is the same instance, and no payload is read for it.
         */
        object Heartbeat : FromBackend()

        data class ConnectToSessionAccepted(
            val sessionId: String,
            val missedSessionEvents: List<SessionEvent> = mutableListOf(),
        ) : FromBackend()

        class FailedToParse(private val wrongMessage: String)

        /**
         * Decoded from the payload. Both keys are required, so a missing one raises a
         * SerializationException and parseMessage returns null.
         */
        @Serializable
        data class ConnectionEstablished(
            @SerialName("AuthenticationType") val authenticationType: String,
            @SerialName("UserId") val userId: String,
        ) : FromBackend()

        @Serializable
        data class CreateSessionRejected(
            @SerialName("Reason") val reason: String,
        ) : FromBackend()

        /**
         * Has no properties, so any payload object decodes to it. A missing payload, decoded from
         * the text "null", fails.
         */
        @Serializable
        class DetachedFromSession() : FromBackend()

        /**
         * AlternativeUrl is nullable but has no default. The key must be present, though its value
         * may be JSON null.
         */
        @Serializable
        data class ConnectToSessionRejected(
            @SerialName("SessionId") val sessionId: String,
            @SerialName("AlternativeUrl") val alternativeUrl: String?,
        ) : FromBackend()

        /**
         * SessionType is kept as raw text here, while Created decodes the same key into the
         * SessionType type.
         */
        @Serializable
        data class RequestedSessionCreated(
            @SerialName("SessionId") val sessionId: String,
            @SerialName("SessionType") val sessionType: String,
        ) : FromBackend()

        /**
         * Decoded from the whole payload by deserializeMediaMessage. All three keys are required.
         */
        @Serializable
        data class MediaMessage(
            @SerialName("SessionId") val sessionId: String,
            @SerialName("MediaSessionId") val mediaSessionId: String,
            @SerialName("Content") val content: String
        ) : FromBackend()

        /**
         * Base of the events found under Payload.TheEvent or in MissedSessionEvents. The concrete
         * class is chosen by hand from the Type key, not by a serialization discriminator.
         */
        sealed class SessionEvent : FromBackend() {
            @Serializable
            data class AccountingInfoChanged(
                @SerialName("AccountingInfo") val accountingInfo: String,
            ) : SessionEvent()

            /**
             * Decoded in lenient mode, so a quoted "true" or "false" is accepted as well as a bare
             * boolean.
             */
            @Serializable
            data class AutoAdminModeChanged(
                @SerialName("IsAutoAdminMode") val isAutoAdminMode: Boolean,
            ) : SessionEvent()

            /**
             * Time is kept as the text received and is not parsed into a date.
             */
            @Serializable
            data class ChatMessageReceived(
                @SerialName("Source")
                val source: String,
                @SerialName("Message")
                val message: String,
                @SerialName("Time")
                val time: String
            ) : SessionEvent()

            /**
             * When the AppletType key is absent, the declared default Unknown is used. ClientInfo,
             * SessionId, IsInServiceMode and Time are required.
             */
            @Serializable
            data class ClientConnected(
                @SerialName("AppletType")
                val appletType: AppletType = AppletType.Unknown,
                @SerialName("ClientInfo")
                val clientInfo: ClientInfo,
                @SerialName("SessionId")
                val sessionId: String,
                @SerialName("IsInServiceMode")
                val isInServiceMode: Boolean,
                @SerialName("Time")
                val time: String
            ) : SessionEvent() {
                /**
                 * OsFamily, IpAddress and UserAgent are required. CustomerName, Language and
                 * CustomerHostName default to null when their keys are missing.
                 */
                @Serializable
                data class ClientInfo(
                    @SerialName("CustomerName") val customerName: String? = null,
                    @SerialName("OsFamily") val osFamily: String,
                    @SerialName("IpAddress") val ipAddress: String,
                    @SerialName("UserAgent") val userAgent: String,
                    @SerialName("Language") val language: Language? = null,
                    @SerialName("CustomerHostName") val customerHostName: String? = null,
                ) {
                    @Serializable
                    data class Language(
                        @SerialName("Display") val display: String? = null,
                        @SerialName("Browser") val browser: String? = null,
                    )
                }
            }

            @Serializable
            class Closed : SessionEvent()

            /**
             * Each SupportedFeatures entry is decoded through FeaturesSerializer, not the default
             * serializer of SessionFeature.
             */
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
                    // Requires the exact same runtime class, so an object of any other type is
                    // never equal.
                    if (javaClass != other?.javaClass) return false

                    other as ConsoleConnected

                    if (technician != other.technician) return false
                    if (sessionId != other.sessionId) return false
                    if (!supportedFeatures.contentEquals(other.supportedFeatures)) return false

                    return true
                }

                /**
                 * Uses contentHashCode so that instances which are equal under the content-based
                 * equals also produce equal hashes.
                 */
                override fun hashCode(): Int {
                    var result = technician.hashCode()
                    result = 31 * result + sessionId.hashCode()
                    result = 31 * result + supportedFeatures.contentHashCode()
                    return result
                }

                @Serializable
                data class Technician(
                    @SerialName("Name") val name: String
                )
            }

            /**
             * All seven keys are required. The JSON keys SupportType and CreatedByAgent map to the
             * differently named properties supportType and agent.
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

            /**
             * Base of the events decoded from the Event object inside a session event of type
             * CustomerEvent, not from the session event itself.
             */
            sealed class CustomerEvent : SessionEvent() {
                @Serializable
                class AppletDownloadFinished : CustomerEvent()

                /**
                 * Decoded from Event.Message, not from Event. All six keys are required, and each
                 * Resolution needs integer Width and Height.
                 */
                @Serializable
                data class BasicSysInfo(
                    @SerialName("ScreenResolution") val screenResolution: Resolution,
                    @SerialName("BrowserResolution") val browserResolution: Resolution,
                    @SerialName("Browser") val browser: String,
                    @SerialName("OperatingSystem") val operatingSystem: String,
                    @SerialName("IpAddress") val ipAddress: String,
                    @SerialName("Location") val location: String,
                ) : CustomerEvent() {
                    @Serializable
                    data class Resolution(
                        @SerialName("Width") val width: Int,
                        @SerialName("Height") val height: Int
                    )
                }

                @Serializable
                class AppletDownloadStarted : CustomerEvent()

                @Serializable
                class CameraAccessDenied : CustomerEvent()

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

                @Serializable
                class SelectingScreenToShare : CustomerEvent()

                /**
                 * Blanked is required. The decoder used for customer events is not lenient.
                 */
                @Serializable
                @Suppress("ConstructorParameterNaming")
                data class ScreenBlankingSucceeded(@SerialName("Blanked") val blanked: Boolean) : CustomerEvent()

                /**
                 * Marked serializable, but each subclass is decoded directly by its concrete type,
                 * so the JSON needs no class discriminator.
                 */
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

            /**
             * Both Reason and ShowWrapupScreen must be present.
             */
            @Serializable
            data class Ended(
                @SerialName("Reason") val reason: String,
                @SerialName("ShowWrapupScreen") val showWrapupScreen: Boolean
            ) : SessionEvent()

            /**
             * CustomerName must be present as a key, but JSON null is allowed and becomes a null
             * value.
             */
            @Serializable
            data class CustomerNameChanged(
                @SerialName("CustomerName") val customerName: String?
            ) : SessionEvent()

            /**
             * Each disabled feature carries its JSON Name, decoded through FeaturesSerializer into
             * feature, and a required Reason.
             */
            @Serializable
            data class FeaturesDisabled(
                @SerialName("Features") val features: Array<DisabledFeature>,
                @SerialName("SessionId") val sessionId: String
            ) : SessionEvent() {
                @Serializable
                data class DisabledFeature(
                    @SerialName("Name")
                    @Serializable(with = FeaturesSerializer::class)
                    val feature: SessionFeature,
                    @SerialName("Reason") val reason: String
                )
            }

            /**
             * Time is kept as text in timeString. Inside MediaEvent, Type is required while
             * MediaSessionId may be absent.
             */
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
             * Features entries use the default serializer of SessionFeature. ConsoleConnected and
             * FeaturesDisabled use FeaturesSerializer instead.
             */
            @Serializable
            data class FeaturesEnabled(
                @SerialName("Features")
                val features: Array<SessionFeature>,
                @SerialName("SessionId")
                val sessionId: String
            ) : SessionEvent()

            @Serializable
            class FileBrowserResponse : SessionEvent()

            /**
             * The JSON key PinCode is decoded as an Int into pin, so a non-numeric value fails
             * decoding.
             */
            @Serializable
            data class PinGenerated(
                @SerialName("PinCode") val pin: Int,
                @SerialName("SessionId") val sessionId: String,
            ) : SessionEvent()

            /**
             * Not serializable. Each case is a singleton object chosen by
             * deserializeProDeviceEvent, so callers can match on the object itself.
             */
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

            @Serializable
            data class RecordingStarted(
                @SerialName("SessionId") val sessionId: String,
                @SerialName("Time") val timeString: String,
            ) : SessionEvent()

            /**
             * Message is optional and defaults to null. SessionId and Time are required.
             */
            @Serializable
            data class RecordingStopped(
                @SerialName("SessionId") val sessionId: String,
                @SerialName("Time") val timeString: String,
                @SerialName("Message") val message: String? = null,
            ) : SessionEvent()

            /**
             * The JSON key Event maps to eventDetails.
             */
            @Serializable
            data class RemoteAccessEvent(
                @SerialName("SessionId") val sessionId: String,
                @SerialName("Time") val timeString: String,
                @SerialName("Event") val eventDetails: Details,
            ) : SessionEvent() {

                /**
                 * RemoteAccessType is read through SafeEnumSerializer and falls back to Unknown
                 * when the key is absent. Type is required, and PeerId and Reason may be missing.
                 */
                @Serializable
                data class Details(
                    @SerialName("PeerId") val peerId: String? = null,
                    @SerialName("Reason") val reason: String? = null,
                    @SerialName("RemoteAccessType")
                    @Serializable(with = SafeEnumSerializer::class)
                    val remoteAccessType: CustomerActionType = CustomerActionType.Unknown,
                    @SerialName("Type") val type: String
                )
            }

            @Serializable
            class ReturnedFromTechnicalHold : SessionEvent()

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

            /**
             * Groups event types that are decoded but have their own branch. Moved,
             * ClientDisconnected and ConsoleDisconnected come from session-level Types, while
             * WebChatOpened, RcStateChange and LoginScreenEvent come from customer events.
             */
            sealed class UnhandledEvents : SessionEvent() {

                @Serializable
                data class Moved(
                    @SerialName("SessionId")
                    val sessionId: String,
                ) : UnhandledEvents()

                @Serializable
                class WebChatOpened : UnhandledEvents()

                @Serializable
                class RcStateChange : UnhandledEvents()

                @Serializable
                class LoginScreenEvent : UnhandledEvents()

                @Serializable
                class ClientDisconnected : UnhandledEvents()

                @Serializable
                data class ConsoleDisconnected(
                    @SerialName("SessionId")
                    val sessionId: String,
                ) : UnhandledEvents()
            }
        }
    }


    /**
     * Each subclass builds its complete JSON text once, in its constructor, and exposes it as
     * message. Only values passed through jsonString are escaped. Other interpolated values, such
     * as session ids, are inserted as given and must already be valid inside a JSON string.
     */
    sealed class ToBackend(val message: String) {
        /**
         * Sends fixed settings: ConnectToCreatedSession false, SessionType Attended and an empty
         * CustomFieldValues object. Example: the name Ann "A" is written as "CustomerName":"Ann
         * \"A\"", and the default produces an empty name.
         */
        class CreatePrivateSession(customerName: String = "") : ToBackend(
            """{"Type":"CreatePrivateSession","Payload": {"ConnectToCreatedSession":false,"SessionType":"Attended","CustomerName":"${jsonString(customerName)}","CustomFieldValues":{}}}"""
        )

        /**
         * supportedFeatures is inserted without quotes, so the caller must pass a complete JSON
         * value such as an array. LastReceivedEventId is always sent as null.
         */
        class ConnectToSession(sessionId: String, supportedFeatures: String) : ToBackend(
            """{"Type":"ConnectToSession","Payload":{"SessionId":"$sessionId","LastReceivedEventId":null,"SupportedFeatures":$supportedFeatures}}"""
        )

        /**
         * Blanked is written in quotes, so the backend receives the string "true" or "false", not
         * a JSON boolean.
         */
        class SetBlankScreen(sessionId: String, blanked: Boolean) : ToBackend(
            """{"Type":"CustomerCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"SetBlankScreen","Blanked":"$blanked"}}}"""
        )

        class DetachFromSession(sessionId: String) : ToBackend(
            """{"Type":"DetachFromSession","Payload":{"SessionId":"$sessionId"}}"""
        )

        /**
         * The accounting info is escaped. The session id is not.
         */
        class ChangeAccountingInfo(sessionId: String, accountingInfo: String) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"ChangeAccountingInfo","AccountingInfo":"${jsonString(accountingInfo)}"}}}"""
        )

        /**
         * A session command with no arguments besides its Type. The spaces inside the Command
         * object do not change the JSON meaning.
         */
        class Close(sessionId: String) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command": {"Type": "Close" } }}"""
        )

        class ChangeSessionNote(sessionId: String, sessionNote: String) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"ChangeSessionNote","SessionNote":"${jsonString(sessionNote)}"}}}"""
        )

        /**
         * Sent as a CustomerCommand, not as a SessionCommand.
         */
        class CancelServiceModeElevation(sessionId: String) : ToBackend(
            """{"Type":"CustomerCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"CancelServiceModeElevation"}}}"""
        )

        /**
         * Used only as a namespace: the nested command classes extend ToBackend directly, not
         * RemoteAccessCommand.
         */
        sealed class RemoteAccessCommand {

            sealed class RemoteControl {
                /**
                 * Unlike the Initiate commands, this one is a CustomerCommand with its own
                 * StartRemoteControl type, not a nested RemoteAccessCommand.
                 */
                class Start(sessionId: String) : ToBackend(
                    """{"Type":"CustomerCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"StartRemoteControl"}}}"""
                )
                class Initiate(sessionId: String) : ToBackend(
                    """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"Initiate","RemoteAccessType":"RemoteControl"}}}}"""
                )
            }

            sealed class Mobile {
                class Initiate(sessionId: String) : ToBackend(
                    """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"Initiate","RemoteAccessType":""}}}}"""
                )
            }

            sealed class RemoteView {
                class Initiate(sessionId: String) : ToBackend(
                    """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"Initiate","RemoteAccessType":"RemoteView"}}}}"""
                )
                /**
                 * peerId is inserted unescaped next to RemoteAccessType RemoteView.
                 */
                class End(sessionId: String, peerId: String) : ToBackend(
                    """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"End","RemoteAccessType":"RemoteView","PeerId":"$peerId"}}}}"""
                )
            }

            sealed class Annotation {
                /**
                 * Annotation uses Start and End as nested command types, while the other access
                 * kinds here use Initiate.
                 */
                class Start(sessionId: String) : ToBackend(
                    """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"Start","RemoteAccessType":"Annotation"}}}}"""
                )

                class End(sessionId: String) : ToBackend(
                    """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"End","RemoteAccessType":"Annotation"}}}}"""
                )
            }

            // A plain session command, not wrapped in a nested RemoteAccessCommand.
            class ForceProDeviceRemoteControl(sessionId: String) : ToBackend(
                """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"ForceProDeviceRemoteControl"}}}"""
            )
        }


        class GeneratePin(sessionId: String) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command": {"Type": "GeneratePin" } }}"""
        )

        /**
         * Sends the same command as EndSession, End with Source Technician; only the whitespace of
         * the text differs.
         */
        class End(sessionId: String) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command": {"Type": "End", "Source": "Technician" } }}"""
        )

        /**
         * Both AdminUser and AdminPassword are escaped with jsonString. The message is sent as a
         * CustomerCommand.
         */
        class ServiceModeRequest(sessionId: String, user: String, password: String) :
            ToBackend("""{"Type":"CustomerCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"ServiceModeRequest","AdminUser":"${jsonString(user)}","AdminPassword":"${jsonString(password)}"}}}""")

        /**
         * IsAutoAdminMode is sent as a quoted "true" or "false" string, in the same way as
         * SetBlankScreen.
         */
        class SetAutoAdminMode(sessionId: String, autoAdminMode: Boolean) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"SetAutoAdminMode","IsAutoAdminMode":"$autoAdminMode"}}}"""
        )

        class EndSession(sessionId: String) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"End","Source":"Technician"}}}"""
        )

        class SendChatMessage(sessionId: String, message: String) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"SendChatMessage","Message":"${jsonString(message)}"}}}"""
        )

        class SetCustomerName(sessionId: String, customerName: String) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"SetCustomerName","CustomerName":"${jsonString(customerName)}"}}}"""
        )

        /**
         * messageToMSM is placed inside quotes without jsonString, so the caller must supply text
         * that is already escaped.
         */
        class MessageToMSM(sessionId: String, messageToMSM: String) : ToBackend(
            """{ "Type":"SessionCommand", "Payload": { "SessionId":"$sessionId", "Command": { "Type": "MediaSessionCommand", "MediaCommand": { "Type": "MessageToMSM", "Message": "$messageToMSM" } } } }"""
        )

        /**
         * The name of the mode is inserted unescaped as the Mode value.
         */
        class Reboot(sessionId: String, mode: RebootMode) : ToBackend(
            """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"Reboot","Mode":"${mode.name}"}}}"""
        )
    }
}
