/*
 * Wraps a continuation so it runs under a different context: getContext reports the stored
 * context, while resumeWith forwards results untouched to the delegate.
 */
package app.coroutines.flow;

import app.coroutines.context.Continuation;
import app.coroutines.context.CoroutineContext;
import app.coroutines.jvm.CoroutineStackFrame;

public final class ContinuationDelegate implements Continuation, CoroutineStackFrame {

	public final Continuation delegate;

	public final CoroutineContext context;

	public ContinuationDelegate(final Continuation delegate, final CoroutineContext context) {
		this.delegate = delegate;
		this.context = context;
	}

	@Override
	public CoroutineStackFrame getCallerFrame() {
		// Stays null unless the delegate is itself a CoroutineStackFrame, so stack walking stops
		// at a delegate that has no frame.
		CoroutineStackFrame frame = null;
		if (this.delegate instanceof CoroutineStackFrame) {
			frame = (CoroutineStackFrame) this.delegate;
		}
		return frame;
	}

	@Override
	public CoroutineContext getContext() {
		return this.context;
	}

	@Override
	public void resumeWith(Object result) {
		this.delegate.resumeWith(result);
	}
}
