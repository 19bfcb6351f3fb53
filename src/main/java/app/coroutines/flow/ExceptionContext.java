/*
 * Pairs a context with a throwable. All four CoroutineContext methods forward straight to the
 * wrapped context, and the exception is never consulted by them. As a result, the values returned
 * by plus and minusKey are the wrapped context's own results and do not carry the exception.
 */
package app.coroutines.flow;

import app.coroutines.context.CoroutineContext;
import app.coroutines.context.CoroutineContextElement;
import app.coroutines.context.CoroutineContextKey;
import app.functions.SuspendPredicate;

public final class ExceptionContext implements CoroutineContext {

	public final CoroutineContext context;

	public final Throwable exception;

	public ExceptionContext(final CoroutineContext context, final Throwable exception) {
		this.exception = exception;
		this.context = context;
	}

	@Override
	public Object fold(Object initial, SuspendPredicate operation) {
		return this.context.fold(initial, operation);
	}

	@Override
	public CoroutineContextElement get(CoroutineContextKey key) {
		return this.context.get(key);
	}

	@Override
	public CoroutineContext minusKey(CoroutineContextKey key) {
		return this.context.minusKey(key);
	}

	@Override
	public CoroutineContext plus(CoroutineContext context) {
		return this.context.plus(context);
	}
}
