/*
 * Keeps the suspended state of a SessionManager coroutine running startSession: the last result, a
 * step label and a SynapseToken.
 */
package app.session3;

import account.token.SynapseToken;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExecuteContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public SynapseToken request;
    public final SessionManager this$0;

    public ExecuteContinuation(SessionManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this continuation as a resumption when startSession receives it.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.startSession(null, this);
    }
}
