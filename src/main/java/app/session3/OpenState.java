/*
 * Openable session state whose shared OPEN instance is both active and visible.
 */
package app.session3;

public final class OpenState extends OpenableState {

    public static final OpenState OPEN = new OpenState(true, true);

    public OpenState(boolean active, boolean visible) {
        super(active, visible);
    }
}
