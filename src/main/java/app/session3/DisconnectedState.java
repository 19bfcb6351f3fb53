/*
 * Session state carrying a result code, with equality, hashing and text form based on that code,
 * so two instances with the same code compare equal.
 */
package app.session3;

public final class DisconnectedState extends SessionState {
    public final int resultCode;

    public DisconnectedState(int resultCode) {
        // Flags 3 set both bits, so this state is neither active nor visible.
        super(3);
        this.resultCode = resultCode;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || ((other instanceof DisconnectedState) && this.resultCode == ((DisconnectedState) other).resultCode);
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.resultCode);
    }

    @Override
    public final String toString() {
        return "Disconnected(resultCode=" + this.resultCode + ")";
    }
}
