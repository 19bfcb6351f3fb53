/*
 * Websocket event with no data, used through its one shared INSTANCE.
 */
package app.websocket;

public final class ConnectedEvent extends WebsocketEvent {
    public static final ConnectedEvent INSTANCE = new ConnectedEvent();
}
