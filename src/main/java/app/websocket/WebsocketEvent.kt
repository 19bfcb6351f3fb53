package app.websocket

/**
 * What a WebsocketConnection reports about its socket: connecting, connected, closed, failed.
 */
abstract class WebsocketEvent
