/*
 * Session state whose single shared CONNECTED instance is both active and visible.
 */
package app.session3;

public final class ConnectedState extends SessionState {

    public static final ConnectedState CONNECTED = new ConnectedState(true, true);

    public ConnectedState(boolean active, boolean visible) {
        super(active, visible);
    }
}
