/*
 * Input command whose result callback aborts the auth view and marks the shared session as
 * aborted.
 */
package app.auth.ui;

import app.settings2.AuthManager;

import app.log.Logger2;

public final class AbortAuthHandler extends InputCommand {

    public AuthManager session;

    public AbortAuthHandler(String s,AuthState gotoState) {
        super(s,gotoState);
    }

    @Override
    public boolean handleResult(int requestCode,int resultCode) {
        // Both codes are ignored, and session must be assigned before this runs.
        Logger2.info("Ok... now we abort");
        authView.abort();
        session.authState = AuthState.authAbort;

        return true;
    }
}
