/*
 * Its emit returns Unit.INSTANCE at once and never suspends, so the shared INSTANCE suits
 * collections run only for side effects.
 */
package app.coroutines.flow;

import app.coroutines.context.Continuation;
import app.flow.FlowCollector;
import app.kotlin.Unit;

/**
 * Collector that discards every emitted value.
 */
public final class NoOpCollector implements FlowCollector {

	public static final NoOpCollector INSTANCE = new NoOpCollector();

	@Override
	public Object emit(Object value, Continuation continuation) {
		return Unit.INSTANCE;
	}
}
