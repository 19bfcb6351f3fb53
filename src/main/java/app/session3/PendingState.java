/*
 * Session state with one shared PENDING instance, neither active nor visible.
 */
package app.session3;

public final class PendingState extends SessionState {

    public static final PendingState PENDING = new PendingState(3);

    public PendingState(int flags) {
        super(flags);
    }
}
