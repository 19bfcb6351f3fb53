package com.rallaro.polaris.session.protocol

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import logging.logError
import java.security.InvalidParameterException

class Messages {
    sealed class FromBackend {
        class BackendMessageDeserializer {
            /**
             * Expects a payload holding both SessionId and MissedSessionEvents. A null payload or
             * a missing MissedSessionEvents throws.
             */
            private fun deserializeConnectToSessionAccepted(element: JsonElement?): FromBackend {
                if (element != null) {
                    val sessionId = element.jsonObject["SessionId"]?.jsonPrimitive?.content
                    val missedSessionEvents = element.jsonObject["MissedSessionEvents"]
                    // Only events whose Type is unrecognized come back null and are dropped. A
                    // known type that fails to decode throws and rejects the whole message, and so
                    // does an absent MissedSessionEvents.
                    if (missedSessionEvents != null) {
                        // Events that cannot be deserialized are skipped
                        val events = missedSessionEvents.jsonArray.mapNotNull { deserializeSessionEvent(it) }
                        // A missing SessionId makes !! throw NullPointerException, not an
                        // IllegalArgumentException.
                        return ConnectToSessionAccepted(sessionId!!, events)
                    }
                }
                throw IllegalArgumentException("Unknown ConnectToSessionAccepted message: $element")
            }

            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeCustomerEvent(element: JsonElement): SessionEvent {

                val json = Json {
                    ignoreUnknownKeys = true
                }

                // Type is read from the nested Event object, and that nested object, not the outer
                // element, is what gets decoded. A missing Event or Type gives a null messageType
                // and lands in the else branch, so messageDetails is non-null in every named
                // branch.
                val messageDetails = element.jsonObject["Event"]
                val messageType = messageDetails?.jsonObject?.get("Type")?.jsonPrimitive?.content

                return when (messageType) {
                    "ScreenBlankingSucceeded" -> {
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
                        json.decodeFromString<SessionEvent.UnhandledEvents.RcStateChange>(
                            messageDetails.toString()
                        )
                    }

                    "BasicSysInfo" -> {
                        // BasicSysInfo is the one customer event whose fields sit a level deeper,
                        // under Event.Message.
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
                        // This is an IllegalArgumentException subtype, so an unknown customer
                        // subtype fails the whole backend message. It is not skipped the way an
                        // unknown session event type is.
                        throw InvalidParameterException("Unknown CustomerEvent: $element")
                    }
                }
            }

            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeMediaMessage(element: JsonElement?): MediaMessage {

                val json = Json {
                    ignoreUnknownKeys = true
                }

                if (element != null) {
                    return json.decodeFromString<MediaMessage>(element.toString())
                } else {
                    // A missing payload throws, so a MediaMessage without Payload ends as null
                    // from parseMessage.
                    throw IllegalArgumentException("Unknown message: " + null)
                }
            }

            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeProDeviceEvent(element: JsonElement): SessionEvent {

                val messageDetails = element.jsonObject["Event"]
                // Defaulting to "" sends a missing Event or Type to the else branch, so it throws
                // instead of returning null.
                val messageType =
                    messageDetails?.jsonObject?.get("Type")?.jsonPrimitive?.content ?: ""

                // Each subtype maps to a singleton, and no other field of the event is read.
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
                        throw IllegalArgumentException(element.toString())
                    }
                }
            }

            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeServiceElevationEvent(element: JsonElement): SessionEvent {
                val json = Json {
                    ignoreUnknownKeys = true
                }
                // The element passed from deserializeCustomerEvent is already the customer "Event"
                // object, so this reads a second nested "Event". The subtype therefore sits at
                // Event.Event.Type of the session event, e.g.
                // {"Type":"CustomerEvent","Event":{"Type":"ServiceElevationEvent","Event":{"Type":"ElevationStarted"}}}.
                val messageDetails = element.jsonObject["Event"]
                val messageType = messageDetails?.jsonObject?.get("Type")?.jsonPrimitive?.content

                return when (messageType) {
                    "CredentialsNeeded" -> {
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
                        throw InvalidParameterException("Unknown ServiceElevationEvent: $element")
                    }
                }
            }

            @OptIn(ExperimentalSerializationApi::class)
            private fun deserializeSessionEvent(element: JsonElement?): SessionEvent? {
                val json = Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                }

                // A null element, such as a SessionEvent payload without TheEvent, gives a null
                // type and reaches the else branch. It returns null rather than throwing. In the
                // branches that use element!!, element is non-null because its Type was just read.
                val messageType =
                    element?.jsonObject?.get("Type")?.jsonPrimitive?.content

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
                        // Unknown types are logged and return null instead of throwing;
                        // deserializeConnectToSessionAccepted uses that null to drop them from the
                        // missed events.
                        logError(TAG, "Unknown SessionEvent: $element")
                        null
                    }
                }
            }

            @OptIn(ExperimentalSerializationApi::class)
            fun deserialize(message: String): FromBackend? {
                val json = Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                }
                // Text that is not JSON throws SerializationException here. isLenient also accepts
                // relaxed input such as unquoted strings.
                val messageObject = json.decodeFromString<JsonElement>(message)
                val payload = messageObject.jsonObject["Payload"]
                val messageType =
                    messageObject.jsonObject["Type"]?.jsonPrimitive?.content
                // An unknown top-level Type throws, unlike an unknown session event type.
                // Heartbeat ignores any payload. For the types decoded straight from payload, a
                // missing Payload becomes the text "null", and decoding that fails.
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
             * BackendMessageDeserializer holds no fields, so one shared instance serves every
             * call.
             */
            private val deserializer = BackendMessageDeserializer()

            // Returns null when the message cannot be deserialized
            @OptIn(ExperimentalSerializationApi::class)
            fun parseMessage(message: String): FromBackend? {
                // kotlinx SerializationException and java.security.InvalidParameterException both
                // extend IllegalArgumentException, so malformed JSON, failed decodes and unknown
                // types all end here as null. A NullPointerException from a !! on a missing field
                // is not caught.
                return try {
                    deserializer.deserialize(message)
                } catch (e: IllegalArgumentException) {
                    logError(TAG, "Deserialization error: ", e)
                    null
                }
            }
        }

        /**
         * A singleton, so every heartbeat is the same instance and compares equal by identity.
         */
        object Heartbeat : FromBackend()

        /**
         * The default list is built per instance, so two instances never share one list.
         */
        data class ConnectToSessionAccepted(
            val sessionId: String,
            val missedSessionEvents: List<SessionEvent> = mutableListOf(),
        ) : FromBackend()
    }
}
