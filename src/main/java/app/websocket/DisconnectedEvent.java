/*
 * Websocket event with no data, used through its one shared INSTANCE.
 */
package app.websocket;

public final class DisconnectedEvent extends WebsocketEvent {
    public static final DisconnectedEvent INSTANCE = new DisconnectedEvent();
}
