/*
 * Stateless RemoteControlState with one shared INSTANCE and no members of its own.
 */
package app.session3;

public final class IdleState implements RemoteControlState {
    public static final IdleState INSTANCE = new IdleState();
}
