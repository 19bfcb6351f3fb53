package app.coroutines.flow;

import app.channels.BufferOverflow;
import app.coroutines.context.Continuation;
import app.coroutines.context.CoroutineContext;
import app.coroutines.intrinsics.CoroutineSuspendedHolder;
import app.flow.Flow;
import app.flow.FlowCollector;
import app.kotlin.Unit;

public final class ChannelFlowCollect extends ChannelFlow {

	/**
	 * Construct a new ChannelFlowCollect instance.
	 *
	 * @param flow The flow that is being collected.
	 * @param context The context that the flow is being collected in.
	 */
	public ChannelFlowCollect(Flow flow, CoroutineContext context, int factory, BufferOverflow supplier) {
		super(flow, context, factory, supplier);
	}

	/**
	 * Keeps the same upstream flow; only context, capacity and overflow policy change.
	 */
	@Override
	public BaseChannelFlow fuse(CoroutineContext context, int factory, BufferOverflow supplier) {
		return new ChannelFlowCollect(this.flow, context, factory, supplier);
	}

	@Override
	public Flow getCollectorFlow() {
		return this.flow;
	}

	@Override
	public Object collectSuspend(FlowCollector collector, Continuation continuation) {
		final Object result = this.flow.collect(collector, continuation);
		// The suspended marker passes through unchanged so the caller suspends; any other
		// completion is reported as Unit.
		if (result == CoroutineSuspendedHolder.COROUTINE_SUSPENDED) {
			return result;
		}
		return Unit.INSTANCE;
	}
}
