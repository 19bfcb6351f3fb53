/*
 * Bridges a flow to a channel: each value passed to emit is sent on the wrapped channel, so
 * collecting a flow with this collector feeds the channel in emission order.
 */
package app.coroutines.flow;

import app.channels.Channel;
import app.channels.SendChannel;
import app.coroutines.context.Continuation;
import app.coroutines.intrinsics.CoroutineSuspendedHolder;
import app.flow.FlowCollector;
import app.kotlin.Unit;

public final class ChannelSendCollector implements FlowCollector {

	public final SendChannel channel;

	/**
	 * Construct a new ChannelSendCollector instance.
	 *
	 * @param channel The channel to send the collected items on.
	 */
	public ChannelSendCollector(final Channel channel) {
		this.channel = channel;
	}

	@Override
    public Object emit(Object value, Continuation continuation) {
        // The continuation goes first and the value second; a suspended send is passed up
        // unchanged, and any other outcome is reported as Unit.INSTANCE.
        final Object result = this.channel.send(continuation, value);
        if (result == CoroutineSuspendedHolder.COROUTINE_SUSPENDED) {
        	return result;
        }
        return Unit.INSTANCE;
    }
}
