/*
 * Keeps written packets in an in-memory queue and serves them back to reads in order. Reads and
 * writes are not passed to next; only close is forwarded. writePacket stores a copy of the
 * packet's bytes. readPacket polls every 10 ms until a packet is queued or the deadline expires.
 */
package comm.pipe;

import app.log.Logger2;

import com.seltaren.platform.commpipe.exception.CommPipeException;
import com.seltaren.platform.commpipe.exception.CommPipeTimeoutException;

import java.util.Vector;

public final class LoopbackCommModule extends CommModule {
	/**
	 * One shared exception instance is thrown for every timeout.
	 */
	public static final CommPipeTimeoutException TIMEOUT_EXCEPTION = new CommPipeTimeoutException();
	public final Vector _buffers;

	public LoopbackCommModule(CommModule commModule) {
		super(commModule);
		this._buffers = new Vector();
	}

	@Override
	public final CommModule copy() {
		throw new RuntimeException("Not implemented yet");
	}

	@Override
	public final void close() {
		CommModule commModule = this.next;
		if (commModule != null) {
			commModule.close();
		}
	}

	@Override
	public final void readPacket(Packet packet, Deadline deadline) throws CommPipeException {
		Vector vector = this._buffers;
		Logger2.debug("LoopbackCommModule.readPacket 0.1 _buffers.Size is [" + vector.size() + "]");
		try {
			while (vector.size() <= 0) {
				// The deadline is checked only while the queue is empty, so an expired deadline
				// still returns a packet that is already there.
				if (deadline.isExpired()) {
					throw TIMEOUT_EXCEPTION;
				}
				Thread.sleep(10L);
			}
		} catch (InterruptedException e) {
			Logger2.debug("LoopbackCommModule.readPacket was interrupted: " + e);
			Thread.currentThread().interrupt();
			throw new CommPipeException("interrupted");
		}
		byte[] data = (byte[]) vector.firstElement();
		// An oversized packet is left at the front, so each later read fails the same way.
		if (data.length > packet.maxLength) {
			throw new CommPipeException("packet size too small");
		}
		vector.removeElementAt(0);
		System.arraycopy(data, 0, packet.data, packet.offset, data.length);
		packet.length = data.length;
		Logger2.debug("LoopbackCommModule.readPacket 0.5 _buffers.Size is [" + vector.size() + "]");
	}

	@Override
	public final void writePacket(Packet packet, Deadline deadline) {
		Vector vector = this._buffers;
		Logger2.debug("LoopbackCommModule.writePacket 0.1 _buffers.Size is [" + vector.size() + "]");
		byte[] data = new byte[packet.length];
		System.arraycopy(packet.data, packet.offset, data, 0, packet.length);
		vector.addElement(data);
		Logger2.debug("LoopbackCommModule.writePacket 0.2 _buffers.Size is [" + vector.size() + "]");
	}
}
