/*
 * Session state with one shared FORBIDDEN instance, neither active nor visible.
 */
package app.session3;

public final class ForbiddenState extends SessionState {

    public static final ForbiddenState FORBIDDEN = new ForbiddenState(3);

    public ForbiddenState(int flags) {
        super(flags);
    }
}
