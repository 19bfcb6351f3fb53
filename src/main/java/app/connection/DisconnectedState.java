/*
 * ConnectionState that carries an int resultCode and compares by value. Two instances are equal
 * exactly when their codes match, hashCode is derived from the same code, and toString builds its
 * text from the code with a prefix and suffix through HelperUtils.
 */
package app.connection;

import app.util.HelperUtils;

public final class DisconnectedState extends ConnectionState {
    public final int resultCode;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(obj instanceof DisconnectedState)) {
            return false;
        }
        return this.resultCode == ((DisconnectedState) obj).resultCode;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.resultCode);
    }

    @Override
    public final String toString() {
        return HelperUtils.joinWithInt(this.resultCode, "Disconnected(resultCode=", ")");
    }

    public DisconnectedState(int resultCode) {
        super();
        this.resultCode = resultCode;
    }
}
