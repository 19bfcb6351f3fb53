/*
 * Session state carrying a generated PIN, with equality, hashing and text form based on that PIN.
 */
package app.session3;

public final class PinGeneratedState extends SessionState {
    public final int pin;

    public PinGeneratedState(int pin) {
        // Flags 2 clear only the visible bit, so this state is active but not visible.
        super(2);
        this.pin = pin;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || ((other instanceof PinGeneratedState) && this.pin == ((PinGeneratedState) other).pin);
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.pin);
    }

    @Override
    public final String toString() {
        return "PinGenerated(pin=" + this.pin + ")";
    }
}
