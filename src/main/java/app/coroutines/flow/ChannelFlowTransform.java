package app.coroutines.flow;

import app.channels.BufferOverflow;
import app.coroutines.context.Continuation;
import app.coroutines.context.CoroutineContext;
import app.coroutines.intrinsics.CoroutineSuspendedHolder;
import app.coroutines.jvm.SuspendLambda;
import app.coroutines.scope.RenderState;
import app.flow.Flow;
import app.flow.FlowCollector;
import app.functions.SuspendFunction;
import app.kotlin.Unit;

public final class ChannelFlowTransform extends ChannelFlow {

	public final SuspendLambda transform;

	/**
	 * Construct a new ChannelFlowTransform instance.
	 *
	 * @param transform The transformation function;
	 * @param source The upstream flow to be transformed;
	 * @param context The context in which the flow will be transformed;
	 * @param capacity The capacity of the flow before suspending;
	 * @param bufferOverflow What to do if the buffer is full;
	 */
	public ChannelFlowTransform(
		final SuspendFunction transform,
		final Flow source,
		final CoroutineContext context,
		final int capacity,
		final BufferOverflow bufferOverflow
	) {
		super(source, context, capacity, bufferOverflow);
		// transform must be a SuspendLambda; any other SuspendFunction throws ClassCastException.
		this.transform = (SuspendLambda) transform;
	}

	@Override
	public BaseChannelFlow fuse(CoroutineContext context, int factory, BufferOverflow supplier) {
		// Reuses the same transform and upstream flow under the new context, capacity and overflow
		// policy.
		return new ChannelFlowTransform((SuspendFunction) this.transform, this.flow, context, factory, supplier);
	}

	@Override
    public Object collectSuspend(FlowCollector collector, Continuation continuation) {
		// Runs an AppLogger for this flow and collector in a new scope; the suspended marker is
		// passed through, any other result becomes Unit.
		final Object result = RenderState.runInScope(new AppLogger(this, collector, null), continuation);
		if (result == CoroutineSuspendedHolder.COROUTINE_SUSPENDED) {
			return result;
		}
		return Unit.INSTANCE;
    }
}
