/*
 * Stateless ConnectionState subclass, shared through the single INSTANCE.
 */
package app.connection;

public final class ConnectingState extends ConnectionState {
    public static final ConnectingState INSTANCE = new ConnectingState();
}
