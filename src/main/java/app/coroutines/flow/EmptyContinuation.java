/*
 * Context-free continuation singleton: getContext returns EmptyCoroutineContext2.INSTANCE, and
 * resumeWith ignores whatever result it receives.
 */
package app.coroutines.flow;

import app.coroutines.context.Continuation;
import app.coroutines.context.CoroutineContext;
import app.coroutines.context.EmptyCoroutineContext2;

public final class EmptyContinuation implements Continuation {

	public static final EmptyContinuation INSTANCE = new EmptyContinuation();

	@Override
	public CoroutineContext getContext() {
		return EmptyCoroutineContext2.INSTANCE;
	}

	@Override
	public void resumeWith(Object result) {}
}
