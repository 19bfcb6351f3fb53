package app.coroutines.flow;

import app.coroutines.context.Continuation;
import app.coroutines.context.CoroutineContext;
import app.coroutines.internal.AbstractCoroutine;
import kotlinx.coroutines.flow.internal.ChildCancelledException;

public final class ChildCancelHandlingCoroutine extends AbstractCoroutine {

	public ChildCancelHandlingCoroutine(Continuation continuation, CoroutineContext context) {
		super(continuation, context);
	}

	// A child's own cancellation is treated as handled; any other cause cancels this coroutine.
	@Override
	public boolean onChildCancelled(Throwable cause) {
		// Here cancelWith is not called, so the child does not cancel this coroutine.
		if (cause instanceof ChildCancelledException) {
			return true;
		}
		return this.cancelWith(cause);
	}
}
