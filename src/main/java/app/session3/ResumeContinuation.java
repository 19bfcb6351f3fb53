/*
 * Suspended state of a SessionManager coroutine running fetchWebsocketUrl, holding the last
 * result, a step label and a String request.
 */
package app.session3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public String request;
    public final SessionManager this$0;

    public ResumeContinuation(SessionManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this continuation as a resumption when fetchWebsocketUrl receives it.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchWebsocketUrl(null, this);
    }
}
