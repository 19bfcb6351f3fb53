/*
 * Same pass-through as Backend24Bit, but it calls the 8-bit native entry points instead. An
 * MpcContext built with this backend routes its create, getElsCoder and dispose calls through it,
 * and no state is kept in Java.
 */
package app.decoder;

import com.OBREBEX.MPCjni;

public final class Backend8Bit implements MpcBackend {
	public static final MPCjni jni = new MPCjni();

	@Override
	public final long create(byte[] decoderInfo, boolean useOldFormat) {
		return jni.MPC_8Bit_create(decoderInfo, useOldFormat);
	}

	@Override
	public final void decode(long ctxPtr, int samples, int bits, byte[] outBuffer, int outBrickAdd) {
		jni.MPC_8Bit_decode(ctxPtr, samples, bits, outBuffer, outBrickAdd);
	}

	@Override
	public final long getElsCoder(long ctxPtr) {
		return jni.MPC_8Bit_getELSCoder(ctxPtr);
	}

	@Override
	public final int getDecoder(long ctxPtr) {
		return jni.MPC_8Bit_decoder(ctxPtr);
	}

	@Override
	public final void dispose(long ctxPtr) {
		jni.MPC_8Bit_dispose(ctxPtr);
	}
}
