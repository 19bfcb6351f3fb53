/*
 * RxJava consumer that writes the class name of each session state it receives to the debug log
 * under the Session tag.
 */
package app.session3;

import app.logging.FlowGlobals;
import app.logging.LogHelper;
import io.reactivex.rxjava3.functions.Consumer;
import kotlinx.coroutines.CoroutineScope;

public final class SessionStateLogger implements Consumer<Object> {
    public static final SessionStateLogger INSTANCE = new SessionStateLogger();

    @Override
    public final void accept(Object o) {
        // A value that is not a SessionState throws ClassCastException here; null passes the cast
        // but fails at getClass.
        SessionState state = (SessionState) o;
        // Reading the holder makes sure the logging globals are initialized.
        CoroutineScope scope = FlowGlobals.scope;
        LogHelper.debug("Session", "State ".concat(state.getClass().getName()));
    }
}
