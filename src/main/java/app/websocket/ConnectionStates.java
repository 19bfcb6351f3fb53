/*
 * Six distinct ConnectionState instances that serve as named states. WebsocketSession starts its
 * state stream at Initial and publishes Waiting whenever it schedules a retry.
 */
package app.websocket;

public final class ConnectionStates extends ConnectionState {
    public static final ConnectionStates Closed = new ConnectionStates();
    public static final ConnectionStates Connecting = new ConnectionStates();
    public static final ConnectionStates Open = new ConnectionStates();
    public static final ConnectionStates Initial = new ConnectionStates();
    public static final ConnectionStates Waiting = new ConnectionStates();
    public static final ConnectionStates Failed = new ConnectionStates();
}
