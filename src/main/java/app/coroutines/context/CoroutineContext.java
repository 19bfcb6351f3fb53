/*
 * Contract for a context: fold with an operation, look up an element by key, remove a key, or
 * combine with another context.
 */
package app.coroutines.context;

import app.functions.SuspendPredicate;

public interface CoroutineContext {

	Object fold(Object initial, SuspendPredicate operation);

	CoroutineContextElement get(CoroutineContextKey key);

	CoroutineContext minusKey(CoroutineContextKey key);

	CoroutineContext plus(CoroutineContext context);

}
