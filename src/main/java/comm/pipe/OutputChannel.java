package comm.pipe;

import com.seltaren.platform.commpipe.exception.CommPipeException;

import java.util.Arrays;

import java.io.OutputStream;

/**
 * The sending end of a comm pipe: cuts what is written into packets of at most maxPacketSize bytes
 * and hands each to the head module.
 */
public final class OutputChannel extends OutputStream {
	public final CommModule next;
	public final int maxPacketSize;

	public OutputChannel(CommModule next, int maxPacketSize) {
		this.next = next;
		this.maxPacketSize = maxPacketSize;
	}

	@Override
	public void write(int b) throws CommPipeException {
		write(new byte[]{(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws CommPipeException {
		while (len > 0) {
			int n = Math.min(len, maxPacketSize);
			next.writePacket(new Packet(Arrays.copyOfRange(b, off, off + n), 0, n), CommModuleInputStream.noDeadline);
			off += n;
			len -= n;
		}
	}
}
