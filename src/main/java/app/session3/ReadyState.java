/*
 * Session state with one shared READY instance, neither active nor visible.
 */
package app.session3;

public final class ReadyState extends SessionState {

    public static final ReadyState READY = new ReadyState(3);

    public ReadyState(int flags) {
        super(flags);
    }
}
