// Stand-in for the native library g2p-jni (outside code that can't be had): its screen codec,
// bound to com.OBREBEX.MPCjni as a Robolectric shadow (robolectric.properties names it). It does
// not rebuild the real codec; it reads this plain format, which a host stand-in writes:
// - an MPC context, its ELS coder and every binary tree made from that coder read one byte
//   stream (the data given to create) in turn, from its start;
// - BinaryTree_decode: the next 4 bytes, a big-endian int;
// - MPC_xBit_decoder: the next byte, 0 or 1;
// - MPC_xBit_decode(w, h, out, stride): h rows of w pixels, raw (3 bytes a pixel for 24-bit,
//   1 for 8-bit), row r stored at out[r * stride];
// - MPC_24Bit_decodeLossy(w, h, out, stride, offset): h rows of w raw 3-byte pixels, row r stored
//   at out[offset + r * stride]; quality and options are kept and change nothing.
package g2pjni;

import com.OBREBEX.MPCjni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(MPCjni.class)
public class ShadowMPCjni {
	/** One byte stream with a read position: what a context, its coder and its trees share. */
	static final class Coder {
		final byte[] data;
		int pos;
		int quality;
		int options;

		Coder(byte[] data) {
			this.data = data;
		}

		int readByte() {
			if (pos >= data.length) {
				throw new IllegalStateException("g2p stand-in: read past the end of the data");
			}
			return data[pos++] & 0xFF;
		}

		void readRows(int width, int height, int bytesPerPixel, byte[] out, int offset, int stride) {
			int row = width * bytesPerPixel;
			if (width < 0 || height < 0 || pos + row * height > data.length) {
				throw new IllegalStateException("g2p stand-in: read past the end of the data");
			}
			for (int r = 0; r < height; r++, pos += row) {
				System.arraycopy(data, pos, out, offset + r * stride, row);
			}
		}
	}

	static final Map<Long, Coder> handles = new ConcurrentHashMap<>();
	static final AtomicLong nextHandle = new AtomicLong(1);

	static long register(Coder coder) {
		long handle = nextHandle.getAndIncrement();
		handles.put(handle, coder);
		return handle;
	}

	static Coder coder(long handle) {
		Coder coder = handles.get(handle);
		if (coder == null) {
			throw new IllegalStateException("g2p stand-in: unknown handle " + handle);
		}
		return coder;
	}

	static int decodeInt(long handle) {
		Coder c = coder(handle);
		return (c.readByte() << 24) | (c.readByte() << 16) | (c.readByte() << 8) | c.readByte();
	}

	@Implementation
	protected long BinaryTree_create(long elsCoder) {
		return register(coder(elsCoder));
	}

	@Implementation
	protected int BinaryTree_decode(long tree) {
		return decodeInt(tree);
	}

	@Implementation
	protected void BinaryTree_dispose(long tree) {
		handles.remove(tree);
	}

	@Implementation
	protected long MPC_24Bit_create(byte[] data, boolean useOldFormat) {
		return register(new Coder(data));
	}

	@Implementation
	protected long MPC_24Bit_getELSCoder(long ctx) {
		return ctx;
	}

	@Implementation
	protected int MPC_24Bit_decoder(long ctx) {
		return coder(ctx).readByte() != 0 ? 1 : 0;
	}

	@Implementation
	protected void MPC_24Bit_decode(long ctx, int width, int height, byte[] out, int stride) {
		coder(ctx).readRows(width, height, 3, out, 0, stride);
	}

	@Implementation
	protected void MPC_24Bit_decodeLossy(long ctx, int width, int height, byte[] out, int stride, int offset) {
		coder(ctx).readRows(width, height, 3, out, offset, stride);
	}

	@Implementation
	protected void MPC_24Bit_setQuality(long ctx, int quality) {
		coder(ctx).quality = quality;
	}

	@Implementation
	protected void MPC_24Bit_setOptions(long ctx, int options) {
		coder(ctx).options = options;
	}

	@Implementation
	protected void MPC_24Bit_dispose(long ctx) {
		handles.remove(ctx);
	}

	@Implementation
	protected long MPC_8Bit_create(byte[] data, boolean useOldFormat) {
		return register(new Coder(data));
	}

	@Implementation
	protected long MPC_8Bit_getELSCoder(long ctx) {
		return ctx;
	}

	@Implementation
	protected int MPC_8Bit_decoder(long ctx) {
		return coder(ctx).readByte() != 0 ? 1 : 0;
	}

	@Implementation
	protected void MPC_8Bit_decode(long ctx, int width, int height, byte[] out, int stride) {
		coder(ctx).readRows(width, height, 1, out, 0, stride);
	}

	@Implementation
	protected void MPC_8Bit_decodeLossy(long ctx, int width, int height, byte[] out, int stride, int offset) {
		coder(ctx).readRows(width, height, 1, out, offset, stride);
	}

	@Implementation
	protected void MPC_8Bit_setQuality(long ctx, int quality) {
		coder(ctx).quality = quality;
	}

	@Implementation
	protected void MPC_8Bit_setOptions(long ctx, int options) {
		coder(ctx).options = options;
	}

	@Implementation
	protected void MPC_8Bit_dispose(long ctx) {
		handles.remove(ctx);
	}
}
