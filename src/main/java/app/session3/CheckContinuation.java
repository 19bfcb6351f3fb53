/*
 * Holds the suspended state of a SessionManager coroutine that runs resumeSession: the last
 * result, a step label and a SynapseToken kept across suspension.
 */
package app.session3;

import account.token.SynapseToken;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public SynapseToken request;
    public final SessionManager this$0;

    public CheckContinuation(SessionManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells the suspending function that this continuation is being resumed, not
        // passed in fresh.
        this.label |= Integer.MIN_VALUE;
        return SessionManager.resumeSession(this.this$0, this);
    }
}
