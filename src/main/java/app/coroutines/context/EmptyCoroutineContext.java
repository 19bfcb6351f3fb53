/*
 * Shared INSTANCE usable as a CoroutineContextKey; it declares no members of its own.
 */
package app.coroutines.context;

public final class EmptyCoroutineContext implements CoroutineContextKey {

	public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();
}
