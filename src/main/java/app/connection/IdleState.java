/*
 * Stateless ConnectionState subclass, shared through the single INSTANCE.
 */
package app.connection;

public final class IdleState extends ConnectionState {
    public static final IdleState INSTANCE = new IdleState();
}
