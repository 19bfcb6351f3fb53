package com.rallaro.polaris.session.websocket

import java.net.URI
import app.logging.LogHelper
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import app.websocket.CloseEvent
import app.websocket.ConnectedEvent
import app.websocket.ConnectingState
import app.websocket.DisconnectedEvent
import app.websocket.ErrorEvent
import app.websocket.ReconnectEvent
import app.websocket.WebsocketEvent
import io.reactivex.rxjava3.subjects.PublishSubject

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
    val events = PublishSubject.create<WebsocketEvent>()
    /**
     * Same instance as events under a second name, so subscribing through either sees the same
     * posts.
     */
    val observableEvents: PublishSubject<WebsocketEvent> = events

    /**
     * Subject for observing websocket messages
     */
    val messages = PublishSubject.create<String>()
    val observableMessages: PublishSubject<String> = messages

    init {
        observableEvents.subscribe { LogHelper.debug("WebsocketConnection", it::class.java.simpleName) }
        connectionLostTimeout = 7
    }

    override fun connect() {
        // Posted before super.connect() begins the connection, so observers get the connecting state
        // ahead of any connected, error or close event.
        events.onNext(ConnectingState(uri))
        super.connect()
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        // 1000 is a normal closure, 1002 a protocol error
        when (code) {
            1000 -> events.onNext(DisconnectedEvent.INSTANCE)
            // 4001 is grouped with 1002, so both surface as CloseEvent; every other code except
            // 1000 also reports whether the remote side closed.
            1002, 4001 -> events.onNext(CloseEvent(code, reason))
            else -> events.onNext(ReconnectEvent(code, reason, remote))
        }
    }

    override fun onError(ex: Exception?) {
        events.onNext(ErrorEvent(ex))
    }

    override fun onMessage(message: String) {
        messages.onNext(message)
    }

    override fun onOpen(handshake: ServerHandshake?) {
        events.onNext(ConnectedEvent.INSTANCE)
    }

    override fun send(message: String) {
        // A send can still fail if the socket closes between this check and super.send; both paths
        // log instead of letting WebsocketNotConnectedException reach the caller.
        if (isOpen) {
            try {
                super.send(message)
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
