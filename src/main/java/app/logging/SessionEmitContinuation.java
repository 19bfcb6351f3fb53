/*
 * Holds the suspended state of SessionFlowEmitter.emit. On resumption it saves the incoming value
 * to result, flags label's top bit as the resumption marker, and calls emit again, returning that
 * call's result.
 */
package app.logging;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.session.SessionFlowEmitter;

public final class SessionEmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SessionFlowEmitter emitter;

    public SessionEmitContinuation(SessionFlowEmitter emitter, Continuation completion) {
        super(completion);
        this.emitter = emitter;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        label |= Integer.MIN_VALUE;
        return emitter.emit(null, this);
    }
}
