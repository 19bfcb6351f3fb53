/*
 * Session state carrying an integer code, with equality, hashing and text form all based on that
 * code.
 */
package app.session3;

public final class UnauthorizedState extends SessionState {
    public final int code;

    public UnauthorizedState(int code) {
        // Flags 3 set both bits, so the state is neither active nor visible.
        super(3);
        this.code = code;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || ((other instanceof UnauthorizedState) && this.code == ((UnauthorizedState) other).code);
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.code);
    }

    @Override
    public final String toString() {
        return "Unauthorized(code=" + this.code + ")";
    }
}
