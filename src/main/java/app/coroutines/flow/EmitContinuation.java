/*
 * Holds the resume state for a suspended LogMilestone.emit call and re-enters that method with
 * itself when resumed.
 */
package app.coroutines.flow;

import app.coroutines.context.Continuation;
import app.coroutines.jvm.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {

	public Object result;

	public int label;

	public LogMilestone outer;

	public final LogMilestone owner;

	public Object savedValue;

	public EmitContinuation(final LogMilestone owner, final Continuation continuation) {
		super(continuation);
		this.owner = owner;
	}

	@Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in the sign bit keeps the low bits of label intact while marking the value
        // negative.
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
