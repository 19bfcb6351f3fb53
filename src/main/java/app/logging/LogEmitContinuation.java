/*
 * Resume state for LogEmitState.emit. invokeSuspend stores the resumed value in result, sets
 * label's top bit to mark a resumption rather than a fresh call, re-enters emit, and returns Unit
 * whatever emit returns.
 */
package app.logging;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LogEmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final LogEmitState emitter;

    public LogEmitContinuation(LogEmitState emitter, Continuation completion) {
        super(completion);
        this.emitter = emitter;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        label |= Integer.MIN_VALUE;
        emitter.emit(null, this);
        return Unit.INSTANCE;
    }
}
