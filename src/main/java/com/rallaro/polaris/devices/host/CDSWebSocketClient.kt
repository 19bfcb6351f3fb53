/*
 * Keeps a graphql-ws WebSocket subscription to device change events and feeds them to a
 * DevicesViewModel. After the handshake, onOpen builds one "start" message with the subscription
 * query and a bearer token read from the view model's account, and sends it through the view
 * model's webSocketClient. onMessage parses each frame, picks payload.data.notifyDeviceEvent out
 * of "data" messages and hands its type and object to handleEvent on the main thread. onClose
 * clears the account session for some close codes, and onError only logs and reports. Every
 * callback does nothing when eventHandler is null, so that view model is the state all of them
 * depend on.
 */
package com.rallaro.polaris.devices.host

import config.AppConfig
import io.sentry.Sentry
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.logging.LogHelper
import org.java_websocket.client.WebSocketClient
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ServerHandshake
import app.polaris.main.DevicesViewModel

/**
 * The header map asks the server for the graphql-ws subprotocol during the handshake, which sets
 * the message format used by onOpen and onMessage: JSON envelopes with id, type and payload. Both
 * constructor arguments may be null. A null eventHandler makes every callback below a no-op, so
 * the client could connect but would never subscribe, dispatch an event or react to a close.
 */
class CDSWebSocketClient(uri: URI?, val eventHandler: DevicesViewModel?) :
    WebSocketClient(uri, mapOf("Sec-WebSocket-Protocol" to "graphql-ws")) {

    init {
        // Interval in seconds for the library's ping/pong lost-connection check. Setting it in
        // init means it is already in place before any connect call, and a connection dropped by
        // this check ends in onClose below.
        connectionLostTimeout = 5
    }

    /**
     * Runs after a successful handshake and is the only place the subscription is started, so each
     * new open sends the start message again.
     */
    override fun onOpen(handshakedata: ServerHandshake?) {
        // Without a handler there is no account to read a token from and no client reference to
        // send through, so nothing is subscribed.
        if (eventHandler == null)
            return

        LogHelper.debug(
            DevicesViewModel::class.java.simpleName,
            "CDSWebSocketClient onOpen"
        )

        // With no accountInfo the method returns before sending anything: the socket stays open,
        // but no subscription starts and onMessage will receive no device events.
        val token = eventHandler.account.accountInfo ?: return
        // The token is read once per open and placed after "Bearer " in the authorization
        // extension below, so a token that changes later is only sent when the socket opens again.
        val base64 = token.base64String

        // Runs before the message is built; nothing it returns is used in this method.
        AppConfig.initialize()
        // In the graphql-ws message format, "start" begins an operation and "id" names it, and the
        // server tags its "data" replies with that id. onMessage does not read the id, so every
        // "data" reply is treated as belonging to this one operation.
        val id = JsonPrimitive("1")
        val type = JsonPrimitive("start")
        // payload.data is a JSON string whose content is itself JSON text, {"query":"..."}, not a
        // nested object; the final "}\\n\"}" closes both the query and that inner object. Each
        // Kotlin "\\n" puts a backslash and an n into the text, which the inner JSON reads as a
        // newline, and serializing the outer JsonPrimitive escapes backslashes and quotes once
        // more, so the wire shows "data":"{\"query\":\"\\n  subscription DeviceChangedEvent {...
        // The query selects a long field set under device and a near copy under previousDevice.
        val payload = mapOf(
            "data" to JsonPrimitive(
                "{\"query\":\"" +
                        "\\n  " +
                        "subscription DeviceChangedEvent {" +
                        "\\n    " +
                        "notifyDeviceEvent {" +
                        "\\n      " +
                        "type\\n      " +
                        "companyId\\n      " +
                        "device {" +
                        "\\n        " +
                        "id" +
                        "\\n        " +
                        "status" +
                        "\\n        " +
                        "lastAccess" +
                        "\\n        " +
                        "lastSeen" +
                        "\\n        " +
                        "lastBootTime" +
                        "\\n        " +
                        "firstSeen" +
                        "\\n        " +
                        "lastLoggedInUser {" +
                        "\\n          " +
                        "userName" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "connectivity {" +
                        "\\n          " +
                        "lastChanged" +
                        "\\n          " +
                        "status" +
                        "\\n          " +
                        "ipAddress" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "geolocation {" +
                        "\\n          " +
                        "city" +
                        "\\n          " +
                        "country" +
                        "\\n          " +
                        "continent" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "kioskMode" +
                        "\\n        " +
                        "premium" +
                        "\\n        " +
                        "status" +
                        "\\n        " +
                        "zeroTrustEnabled" +
                        "\\n        " +
                        "deviceName" +
                        "\\n        " +
                        "labels" +
                        "\\n        " +
                        "hostName" +
                        "\\n        " +
                        "osName" +
                        "\\n        " +
                        "osVersion" +
                        "\\n        " +
                        "osActivation" +
                        "\\n        " +
                        "clientVersion" +
                        "\\n        " +
                        "clientType" +
                        "\\n        " +
                        "ipAddresses" +
                        "\\n        " +
                        "macAddresses" +
                        "\\n        " +
                        "biosVersion" +
                        "\\n        " +
                        "biosSerialNumber" +
                        "\\n        " +
                        "shellUrl" +
                        "\\n        " +
                        "companyId" +
                        "\\n        " +
                        "inSession" +
                        "\\n        " +
                        "locked" +
                        "\\n        " +
                        "platform" +
                        "\\n        " +
                        "processor" +
                        "\\n        " +
                        "systemFolder" +
                        "\\n        " +
                        "systemManufacturer" +
                        "\\n        " +
                        "systemModel" +
                        "\\n        " +
                        "timeZone" +
                        "\\n        " +
                        "timeZoneOffset" +
                        "\\n        " +
                        "tlsInfo" +
                        "\\n        " +
                        "totalPhysicalMemory" +
                        "\\n        " +
                        "userLocale" +
                        "\\n        " +
                        "windowsFolder" +
                        "\\n        " +
                        "verified" +
                        "\\n        " +
                        "deviceGroupId" +
                        "\\n        " +
                        "foreignSystemId" +
                        "\\n        " +
                        "foreignSystemKind" +
                        "\\n        " +
                        "drives {" +
                        "\\n          " +
                        "name" +
                        "\\n          " +
                        "encryptionStatus" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "issues {" +
                        "\\n          " +
                        "zeroTrustError" +
                        "\\n          " +
                        "deviceDuplicationError" +
                        "\\n          " +
                        "macAccessibilityPermissionMissing" +
                        "\\n          " +
                        "macScreenRecordingPermissionMissing" +
                        "\\n          " +
                        "macSystemEventsPermissionMissing" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "issueInfos {" +
                        "\\n          " +
                        "description" +
                        "\\n          " +
                        "severity" +
                        "\\n          " +
                        "summary" +
                        "\\n          " +
                        "type" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "deviceHealth" +
                        "\\n        " +
                        "notes" +
                        "\\n        " +
                        "av {" +
                        "\\n          " +
                        "rtpAvailable" +
                        "\\n          " +
                        "rtpStatus" +
                        "\\n          " +
                        "rtpState" +
                        "\\n          " +
                        "detectedAVSignature" +
                        "\\n          " +
                        "detectedAVName" +
                        "\\n          " +
                        "lastScanOn" +
                        "\\n          " +
                        "updatedOn" +
                        "\\n          " +
                        "definitionNumber" +
                        "\\n          " +
                        "avHealthStatus" +
                        "\\n          " +
                        "avHealthState" +
                        "\\n          " +
                        "avInstalled" +
                        "\\n          " +
                        "lastDiscoveryOn" +
                        "\\n          " +
                        "lastReportOn" +
                        "\\n          " +
                        "scanStatus" +
                        "\\n          " +
                        "firewallStatus" +
                        "\\n          " +
                        "antivirusStatus" +
                        "\\n          " +
                        "isGTReEpp" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "epp {" +
                        "\\n          " +
                        "installationStatus" +
                        "\\n          " +
                        "licenseExpirationDate" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "firewall {" +
                        "\\n          " +
                        "firewallState" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "patchmanagement {" +
                        "\\n          " +
                        "appInstallationCapability" +
                        "\\n          " +
                        "appUpdateCapability" +
                        "\\n          " +
                        "numberOfAppUpdates" +
                        "\\n          " +
                        "numberOfOsUpdates" +
                        "\\n          " +
                        "updateStatus" +
                        "\\n          " +
                        "appUpdatesStatus" +
                        "\\n          " +
                        "osUpdatesStatus" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "alerts {" +
                        "\\n          " +
                        "alertCount" +
                        "\\n          " +
                        "alertPolicyCount" +
                        "\\n          " +
                        "alertStatus" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "connectivity {" +
                        "\\n          " +
                        "ipAddress" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "group {" +
                        "\\n          " +
                        "companyId" +
                        "\\n          " +
                        "name" +
                        "\\n          " +
                        "zeroTrustId" +
                        "\\n          " +
                        "users {" +
                        "\\n            " +
                        "id" +
                        "\\n          " +
                        "}" +
                        "\\n          " +
                        "tenant {" +
                        "\\n            " +
                        "id" +
                        "\\n            " +
                        "name" +
                        "\\n          " +
                        "}" +
                        "\\n        " +
                        "}" +
                        "\\n      " +
                        "}" +
                        "\\n      " +
                        "previousDevice {" +
                        "\\n        " +
                        "id" +
                        "\\n        " +
                        "lastAccess" +
                        "\\n        " +
                        "lastSeen" +
                        "\\n        " +
                        "lastBootTime" +
                        "\\n        " +
                        "firstSeen" +
                        "\\n        " +
                        "lastLoggedInUser {" +
                        "\\n          " +
                        "userName" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "connectivity {" +
                        "\\n          " +
                        "lastChanged" +
                        "\\n          " +
                        "status" +
                        "\\n          " +
                        "ipAddress" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "geolocation {" +
                        "\\n          " +
                        "city" +
                        "\\n          " +
                        "country" +
                        "\\n          " +
                        "continent" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "status" +
                        "\\n        " +
                        "kioskMode" +
                        "\\n        " +
                        "premium" +
                        "\\n        " +
                        "zeroTrustEnabled" +
                        "\\n        " +
                        "deviceName" +
                        "\\n        " +
                        "labels" +
                        "\\n        " +
                        "hostName" +
                        "\\n        " +
                        "osName" +
                        "\\n        " +
                        "osVersion" +
                        "\\n        " +
                        "osActivation" +
                        "\\n        " +
                        "clientVersion" +
                        "\\n        " +
                        "clientType" +
                        "\\n        " +
                        "ipAddresses" +
                        "\\n        " +
                        "macAddresses" +
                        "\\n        " +
                        "biosVersion" +
                        "\\n        " +
                        "companyId" +
                        "\\n        " +
                        "inSession" +
                        "\\n        " +
                        "locked" +
                        "\\n        " +
                        "platform" +
                        "\\n        " +
                        "processor" +
                        "\\n        " +
                        "systemFolder" +
                        "\\n        " +
                        "systemManufacturer" +
                        "\\n        " +
                        "systemModel" +
                        "\\n        " +
                        "timeZone" +
                        "\\n        " +
                        "timeZoneOffset" +
                        "\\n        " +
                        "tlsInfo" +
                        "\\n        " +
                        "totalPhysicalMemory" +
                        "\\n        " +
                        "userLocale" +
                        "\\n        " +
                        "windowsFolder" +
                        "\\n        " +
                        "verified" +
                        "\\n        " +
                        "drives {" +
                        "\\n          " +
                        "name" +
                        "\\n          " +
                        "encryptionStatus" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "issues {" +
                        "\\n          zeroTrustError\\n          " +
                        "deviceDuplicationError\\n          " +
                        "macAccessibilityPermissionMissing\\n          " +
                        "macScreenRecordingPermissionMissing\\n          " +
                        "macSystemEventsPermissionMissing\\n        " +
                        "}" +
                        "\\n        " +
                        "issueInfos {" +
                        "\\n          description\\n          " +
                        "severity\\n          " +
                        "summary\\n          " +
                        "type\\n        " +
                        "}" +
                        "\\n        " +
                        "deviceHealth" +
                        "\\n        " +
                        "av {" +
                        "\\n          " +
                        "rtpAvailable" +
                        "\\n          " +
                        "rtpStatus" +
                        "\\n          " +
                        "rtpState" +
                        "\\n          " +
                        "detectedAVSignature" +
                        "\\n          " +
                        "detectedAVName" +
                        "\\n          " +
                        "lastScanOn" +
                        "\\n          " +
                        "updatedOn" +
                        "\\n          " +
                        "definitionNumber" +
                        "\\n          " +
                        "avHealthStatus" +
                        "\\n          " +
                        "avHealthState" +
                        "\\n          " +
                        "avInstalled" +
                        "\\n          " +
                        "lastDiscoveryOn" +
                        "\\n          " +
                        "lastReportOn" +
                        "\\n          " +
                        "scanStatus" +
                        "\\n          " +
                        "firewallStatus" +
                        "\\n          " +
                        "antivirusStatus" +
                        "\\n          " +
                        "isGTReEpp" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "epp {" +
                        "\\n          " +
                        "installationStatus" +
                        "\\n          " +
                        "licenseExpirationDate" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "firewall {" +
                        "\\n          " +
                        "firewallState" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "patchmanagement {" +
                        "\\n          " +
                        "appInstallationCapability" +
                        "\\n          " +
                        "appUpdateCapability" +
                        "\\n          " +
                        "numberOfAppUpdates" +
                        "\\n          " +
                        "numberOfOsUpdates" +
                        "\\n          " +
                        "updateStatus" +
                        "\\n          " +
                        "appUpdatesStatus" +
                        "\\n          " +
                        "osUpdatesStatus" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "alerts {" +
                        "\\n          " +
                        "alertCount" +
                        "\\n          " +
                        "alertPolicyCount" +
                        "\\n          " +
                        "alertStatus" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "connectivity {" +
                        "\\n          " +
                        "ipAddress" +
                        "\\n        " +
                        "}" +
                        "\\n        " +
                        "deviceGroupId" +
                        "\\n        " +
                        "foreignSystemId" +
                        "\\n        " +
                        "foreignSystemKind" +
                        "\\n        " +
                        "notes" +
                        "\\n        " +
                        "group {" +
                        "\\n          " +
                        "companyId" +
                        "\\n          " +
                        "name" +
                        "\\n          " +
                        "zeroTrustId" +
                        "\\n          " +
                        "users {" +
                        "\\n            " +
                        "id" +
                        "\\n          " +
                        "}" +
                        "\\n          " +
                        "tenant {" +
                        "\\n            " +
                        "id" +
                        "\\n            " +
                        "name" +
                        "\\n          " +
                        "}" +
                        "\\n        " +
                        "}" +
                        "\\n      " +
                        "}" +
                        "\\n    " +
                        "}\\n  " +
                        "}\\n\"}"
            ),
            "extensions" to JsonObject(
                mapOf(
                    "authorization" to JsonObject(
                        mapOf(
                            "host" to JsonPrimitive("cds.console.service.example"),
                            "Authorization" to JsonPrimitive("Bearer $base64"),
                        )
                    ),
                )
            ),
        )
        // toString gives compact JSON such as
        // {"id":"1","type":"start","payload":{"data":"{\"query\":...}","extensions":{"authorization":{"host":...,"Authorization":"Bearer
        // ..."}}}}, with keys in the order of the mapOf literals, since mapOf keeps insertion
        // order.
        val message = JsonObject(
            mapOf(
                "id" to id,
                "type" to type,
                "payload" to JsonObject(payload),
            )
        )

        // The message goes out through the view model's webSocketClient property rather than
        // through this instance, so that property must already refer to this client when the
        // handshake finishes. If it is null, the ?. call skips the send and no subscription
        // starts, with no log entry.
        eventHandler.webSocketClient?.send(message.toString())
    }

    /**
     * Walks type, payload, data, notifyDeviceEvent and its type with a null check at each step, so
     * only a fully formed "data" message reaches handleEvent.
     */
    override fun onMessage(message: String?) {
        if (eventHandler == null)
            return

        // Every frame is logged here before parsing, including ones later dropped or rejected, so
        // this line is the only trace of a frame that stops at a missing key.
        LogHelper.debug(
            DevicesViewModel::class.java.simpleName,
            "CDSWebSocketClient onMessage -> $message"
        )
        // A null frame becomes an empty string, which parseToJsonElement rejects by throwing, so
        // it ends in the catch block below as an error report rather than being skipped.
        val receivedMessage = message ?: ""
        try {
            val jsonObject = Json.parseToJsonElement(receivedMessage)
            // jsonObject throws when the element is not a JSON object, for example a top-level
            // array such as [1] or a bare number; like a parse failure, that is caught below.
            val type = jsonObject.jsonObject["type"]
            if (type != null) {
                // jsonPrimitive throws for an object or array value, while contentOrNull yields
                // null only for JSON null, so "type":null stops here quietly but "type":{} is
                // caught as an exception.
                val asString = type.jsonPrimitive.contentOrNull
                if (asString != null) {
                    val payload = jsonObject.jsonObject["payload"]
                    // Only "data" frames carry events. Any other type, such as a keep-alive or an
                    // error reply, ends processing here, and since payload is checked in the same
                    // condition, a "data" frame without payload is dropped too.
                    if (payload != null && asString == "data") {
                        val data = payload.jsonObject["data"]
                        if (data != null) {
                            val notifyDeviceEvent =
                                data.jsonObject["notifyDeviceEvent"]
                            // No field besides type is checked here, so an event with a missing or
                            // null device still reaches handleEvent.
                            if (notifyDeviceEvent != null) {
                                val eventType =
                                    notifyDeviceEvent.jsonObject["type"]
                                if (eventType != null) {
                                    // The event name is passed on as the server sent it; this
                                    // client neither filters nor maps event types.
                                    val eventName = eventType.jsonPrimitive.contentOrNull
                                    if (eventName != null) {
                                        // For example,
                                        // {"type":"data","payload":{"data":{"notifyDeviceEvent":{"type":"E","device":{...}}}}}
                                        // calls handleEvent("E", notifyDeviceEvent). The device
                                        // and previousDevice objects are left for the handler to
                                        // read. A missing key at any level ends processing without
                                        // a log entry.
                                        // handleEvent sets LiveData, which only the main
                                        // thread may do; its exceptions still land below.
                                        runBlocking(Dispatchers.Main) {
                                            // runBlocking holds the socket's read thread until
                                            // handleEvent returns on the main thread, so frames
                                            // reach the view model one at a time and in arrival
                                            // order.
                                            eventHandler.handleEvent(
                                                eventName,
                                                notifyDeviceEvent
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Catches parse failures, wrong JSON shapes and any Exception thrown by handleEvent
            // inside runBlocking. Each is logged and sent to Sentry, and nothing here closes the
            // connection, so one bad frame does not stop later events.
            LogHelper.logError(
                DevicesViewModel::class.java.simpleName,
                "CDSWebSocketClient parseAnswer -> unexpected exception",
                ex
            )
            Sentry.captureException(ex)
        }
    }

    /**
     * No branch reconnects; after any close, this client does nothing more on its own.
     */
    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        if (eventHandler == null)
            return

        // Logged for every close that gets past the null check, before the code is looked at.
        LogHelper.debug(
            DevicesViewModel::class.java.simpleName,
            "CDSWebSocketClient onClose"
        )

        // 1000 (CloseFrame.NORMAL) only logs; 1002 (CloseFrame.PROTOCOL_ERROR), 4001 and 401 call
        // account.clearSession(false); any other code, such as 1006, only logs as unexpected. The
        // clearSession branches return without a line of their own, so in the log they show only
        // the generic onClose entry above.
        when (code) {
            CloseFrame.NORMAL -> {
                LogHelper.debug(
                    DevicesViewModel::class.java.simpleName,
                    "CDSWebSocketClient onClose (NORMAL_CLOSURE)"
                )
                return
            }

            // Unlike handleEvent in onMessage, clearSession runs here on the socket's own thread,
            // not inside runBlocking(Dispatchers.Main).
            CloseFrame.PROTOCOL_ERROR, 4001 -> {
                eventHandler.account.clearSession(false)
                return
            }

            // Matches only when 401 arrives as the close code itself; it leads to the same
            // clearSession(false) call as the branch above.
            401 -> {
                eventHandler.account.clearSession(false)
                return
            }

            else -> LogHelper.debug(
                DevicesViewModel::class.java.simpleName,
                "CDSWebSocketClient onClose (Unexpected)"
            )
        }
    }

    /**
     * A null exception is ignored. A non-null one is logged and sent to Sentry, and this method
     * neither closes the socket nor clears the session; session handling stays in onClose.
     */
    override fun onError(ex: Exception?) {
        if (eventHandler == null)
            return

        if (ex != null) {
            LogHelper.logError(
                DevicesViewModel::class.java.simpleName,
                "CDSWebSocketClient onError",
                ex
            )
            Sentry.captureException(ex)
        }
    }
}
