/*
 * Declares native methods, all implemented in the g2p-jni library, for a binary tree and for 8-bit
 * and 24-bit MPC decoders. Every method except the create ones takes a long handle named _this,
 * and each create method returns a long.
 */
package com.OBREBEX;

public class MPCjni {
	static {
		// Runs when the class is initialized, so a missing library makes the class fail to load
		// instead of failing at the first native call.
		System.loadLibrary("g2p-jni");
	}

	public native int BinaryTree_decode(long _this);

	public native void BinaryTree_dispose(long _this);

	public native long BinaryTree_create(long p0);

	public native int MPC_24Bit_decoder(long _this);

	public native void MPC_24Bit_decode(long _this, int p0, int p1,
			byte[] p2, int p3);

	public native long MPC_24Bit_getELSCoder(long _this);

	public native void MPC_24Bit_dispose(long _this);

	public native void MPC_24Bit_decodeLossy(long _this, int p0, int p1,
			byte[] p2, int p3, int p4);

	public native void MPC_24Bit_setQuality(long _this, int p0);

	public native void MPC_24Bit_setOptions(long _this, int p0);

	public native long MPC_24Bit_create(byte[] p0, boolean p1);

	public native int MPC_8Bit_decoder(long _this);

	public native void MPC_8Bit_decode(long _this, int p0, int p1,
			byte[] p2, int p3);

	public native long MPC_8Bit_getELSCoder(long _this);

	public native void MPC_8Bit_dispose(long _this);

	public native void MPC_8Bit_decodeLossy(long _this, int p0, int p1,
			byte[] p2, int p3, int p4);

	public native void MPC_8Bit_setQuality(long _this, int p0);

	public native void MPC_8Bit_setOptions(long _this, int p0);

	public native long MPC_8Bit_create(byte[] p0, boolean p1);

}
