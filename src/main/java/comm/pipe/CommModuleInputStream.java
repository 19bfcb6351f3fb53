/*
 * Exposes a module chain as an InputStream. It reads whole packets, queues copies of them in
 * pendingPackets and hands their bytes out in the sizes the caller asks for. A call first serves
 * any queued bytes. Only with the queue empty does it read from the chain: it waits up to the
 * timeout for the first packet, then takes only the packets that are ready at once.
 */
package comm.pipe;

import app.log.Logger2;

import com.seltaren.platform.commpipe.exception.CommPipeException;
import com.seltaren.platform.commpipe.exception.CommPipeTimeoutException;

import java.io.InputStream;
import java.util.Vector;

public final class CommModuleInputStream extends InputStream {
	public static final Deadline expiredDeadline;
	public static final NoDeadline noDeadline;
	/**
	 * Taken once from the shared bytesSentCount, when the stream is built.
	 */
	public final int MAX_PACKET_SIZE = CommModule.bytesSentCount - 6;
	public final CommModule next;
	public final Vector pendingPackets;
	public Packet packet = null;

	@Override
	public final int read() throws CommPipeException {
		byte[] buffer = new byte[1];
		readWithTimeout(0, 1, -1, buffer);
		return buffer[0] & 0xff;
	}

	@Override
	public final int read(byte[] b) throws CommPipeException {
		return readWithTimeout(0, b.length, -1, b);
	}

	@Override
	public final int read(byte[] b, int off, int len) throws CommPipeException {
		return readWithTimeout(off, len, -1, b);
	}

	static {
		expiredDeadline = new Deadline();
		noDeadline = new NoDeadline(-1);

	}

	public CommModuleInputStream(CommModule commModule) {
		this.next =commModule;
		this.pendingPackets = new Vector();
	}

	/**
	 * E.g. with one queued packet of 10 bytes and remaining 4, it copies 4 bytes, advances that
	 * packet's offset by 4, leaves its length at 6 and returns 4. A packet that fits exactly is
	 * removed.
	 */
	public final int drainPending(int offset, int remaining, byte[] b) {
		int bytesRead = 0;
		while (true) {
			Vector vector = this.pendingPackets;
			if (vector.size() <= 0) break;
			Packet packet = (Packet) vector.firstElement();
			int elementLength = packet.length;
			int remainingInPacket = remaining - bytesRead;
			if (bytesRead + elementLength > remaining) {
				System.arraycopy(packet.data, packet.offset, b, offset, remainingInPacket);
				packet.offset += remainingInPacket;
				packet.length -= remainingInPacket;
				return bytesRead + remainingInPacket;
			}
			System.arraycopy(packet.data, packet.offset, b, offset, elementLength);
			int elementSize = packet.length;
			bytesRead += elementSize;
			offset += elementSize;
			vector.removeElementAt(0);
		}
		return bytesRead;
	}

	public final int readWithTimeout(int off, int len, int timeoutMs, byte[] b) throws CommPipeException {
		if (Logger2.level <= 5) {
			StringBuilder sb = new StringBuilder("CommModuleInputStream.read()  called with off:");
			sb.append(off);
			sb.append(" len:");
			sb.append(len);
			sb.append(" and timeout:");
			sb.append(timeoutMs);
			Logger2.log(5, sb.toString());
		}
		Vector vector = this.pendingPackets;
		if (vector.size() > 0) {
			int totalRead = drainPending(off, len, b);
			if (Logger2.level <= 5)
				Logger2.log(5, "CommModuleInputStream.read() there was leftover data, so we dealt with it and returned " + totalRead);
			return totalRead;
		}
		// A negative timeout, as every read override passes, waits without limit.
		Deadline deadline = timeoutMs < 0 ? noDeadline : new Deadline(timeoutMs);
		// Reads packets until the deadline runs out, then hands out what was queued
		while (true) {
			try {
				if (this.packet == null) {
					byte[] value = new byte[MAX_PACKET_SIZE];
					this.packet = new Packet(value, 0, value.length);
				}
				Packet packet = this.packet;
				byte[] buffer = packet.data;
				int length = buffer.length;
				int maxLength = buffer.length;
				packet.data = buffer;
				// Offset and length are reset to full capacity on each pass, because readPacket
				// shrinks length to the bytes received.
				packet.offset = 0;
				packet.length = length;
				packet.maxLength = maxLength;
				this.next.readPacket(packet, deadline);
				Packet received = this.packet;
				// The received bytes are copied so that the reused read buffer cannot overwrite
				// queued data.
				byte[] copy = new byte[received.length];
				System.arraycopy(received.data, received.offset, copy, 0, received.length);
				vector.addElement(new Packet(copy, 0, copy.length));
				// After the first packet the deadline is already expired. Later reads then return
				// only what the chain has ready, and the timeout ends the loop.
				deadline = expiredDeadline;
			} catch (CommPipeTimeoutException e) {
				if (vector.size() > 0) {
					return drainPending(off, len, b);
				}
				throw e;
			}
		}
	}
}
