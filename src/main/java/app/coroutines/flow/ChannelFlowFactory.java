/*
 * A flow that can produce another Flow for a given context, buffer capacity and overflow policy.
 */
package app.coroutines.flow;

import app.channels.BufferOverflow;
import app.coroutines.context.CoroutineContext;
import app.flow.Flow;

public interface ChannelFlowFactory extends Flow {

	Flow create(CoroutineContext context, int capacity, BufferOverflow bufferOverflow);

}
