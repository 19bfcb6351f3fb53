package androidx.compose.runtime;

import app.auth.ui.AuthState;

/**
 * An app class that the shrinker moved here: the client side of an SRP exchange for SrpAuth.
 * a: a message is to be sent to the host; b: the protocol step (AuthState init ... error);
 * c: the password; d: the SrpSession.
 */
public final class x0_2 {
    public boolean a;
    public Object b;
    public Object c;
    public Object d;

    /** The outcome of the step: good once verified, bad when rejected, abort on error. */
    public AuthState b() {
        if (b == AuthState.success) {
            return AuthState.authGood;
        }
        if (b == AuthState.fail) {
            return AuthState.authBad;
        }
        return b == AuthState.error ? AuthState.authAbort : AuthState.authActive;
    }
}
