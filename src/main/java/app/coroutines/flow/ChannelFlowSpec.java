/*
 * Base for deciding per slot owner whether it can suspend, and for creating its continuation
 * slots.
 */
package app.coroutines.flow;

import app.coroutines.context.Continuation;

public abstract class ChannelFlowSpec {

	public abstract boolean isSuspendable(FlowSlotOwner owner);

	public abstract Continuation[] createSlots(FlowSlotOwner owner);

}
