package com.rallaro.polaris.session.websocket

import androidx.appcompat.app.x0_2
import handshake.Handshake
import java.net.URI
import app.logging.LogHelper
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import app.websocket.CloseEvent
import app.websocket.ConnectedEvent
import app.websocket.ConnectingState
import app.websocket.DisconnectedEvent
import app.websocket.ErrorEvent
import socket.RemoteCloseEvent
import subjects.EventSubject
import subjects.MessageSubject

/**
 * Every opening handshake carries these headers: an Origin built from host, a fixed User-Agent and
 * a media codec header.
 */
class WebsocketConnection(uri: URI, host: String) :
    WebSocketClient(
        uri,
        mapOf(
            "Origin" to "https://$host",
            "User-Agent" to "G2RMobileExpertAppAndroid/6.3.3533",
            "Force-Media-Codec" to "vp8"
        )
    ) {
    /**
     * Subject for observing websocket events
     */
    val events = EventSubject()
    /**
     * Same instance as events under a second name, so subscribing through either sees the same
     * posts.
     */
    val observableEvents: EventSubject = events

    /**
     * Subject for observing websocket messages
     */
    val messages = MessageSubject()
    val observableMessages: MessageSubject = messages

    init {
        observableEvents.subscribe(x0_2(this, 6))
        d(7)
    }

    override fun f() {
        // Posted before super.f() begins the connection, so observers get the connecting state
        // ahead of any connected, error or close event.
        events.post(ConnectingState(w0))
        super.f()
    }

    override fun h(code: Int, reason: String?, remote: Boolean) {
        // 1000 is a normal closure, 1002 a protocol error
        when (code) {
            1000 -> events.post(DisconnectedEvent)
            // 4001 is grouped with 1002, so both surface as CloseEvent; every other code except
            // 1000 also reports whether the remote side closed.
            1002, 4001 -> events.post(CloseEvent(code, reason))
            else -> events.onNext(RemoteCloseEvent(code, reason, remote))
        }
    }

    override fun i(ex: Exception?) {
        events.onNext(ErrorEvent(ex))
    }

    override fun j(message: String) {
        messages.onNext(message)
    }

    override fun k(handshake: Handshake?) {
        events.onNext(ConnectedEvent)
    }

    override fun o(message: String) {
        // A send can still fail if the socket closes between this check and super.o; both paths
        // log instead of letting WebsocketNotConnectedException reach the caller.
        if (x0.d()) {
            try {
                super.o(message)
            } catch (e: WebsocketNotConnectedException) {
                LogHelper.logError(
                    "WebsocketConnection",
                    "Despite checking that the socket is open, we cannot send message ($message). CHECK THIS CALL!",
                    e
                )
            }
        } else {
            LogHelper.logError(
                "WebsocketConnection",
                "Cannot send message ($message) because the socket is closing or already closed. CHECK THIS CALL!",
                null
            )
        }

    }
}
