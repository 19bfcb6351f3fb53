/*
 * Computes a 4-byte integrity trailer from the MD5 of a packet's payload and stores or checks it
 * in the region's last 4 bytes. It keeps no state, so reset does nothing and one INSTANCE can be
 * shared.
 */
package comm.pipe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class XorChecksum implements PacketCheck {
	public static final XorChecksum INSTANCE = new XorChecksum();

	/**
	 * The pipe's digest (16 bytes): it makes the CTR key and this check.
	 */
	public static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new Error(e);
		}
	}

	public static byte[] computeChecksum(int off, int len, byte[] buf) {
		MessageDigest digest = newDigest();
		// The last 4 bytes of the region hold the trailer and are left out. E.g. off 0 and len
		// 1004 digest bytes 0 to 999, and len must be at least 4.
		digest.update(buf, off, len - 4);
		byte[] digestBytes = digest.digest();

		// Folds the first 16 digest bytes into 4 by XOR
		byte octet0 = (byte) ((digestBytes[0] ^ digestBytes[4] ^ digestBytes[8] ^ digestBytes[12]) & 255);
		byte octet1 = (byte) ((digestBytes[1] ^ digestBytes[5] ^ digestBytes[9] ^ digestBytes[13]) & 255);
		byte octet2 = (byte) ((digestBytes[2] ^ digestBytes[6] ^ digestBytes[10] ^ digestBytes[14]) & 255);
		byte octet3 = (byte) ((digestBytes[3] ^ digestBytes[7] ^ digestBytes[11] ^ digestBytes[15]) & 255);
		return new byte[]{octet0, octet1, octet2, octet3};
	}

	@Override
	public void addChecksum(int off, int len, byte[] buf) {
		byte[] checksum = computeChecksum(off, len, buf);
		// Overwrites the region's last 4 bytes, e.g. bytes 1000 to 1003 for off 0 and len 1004.
		System.arraycopy(checksum, 0, buf, (off + len) - 4, 4);
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean verifyChecksum(int off, int len, byte[] buf) {
		byte[] computedChecksum = computeChecksum(off, len, buf);
		byte[] suppliedChecksum = new byte[4];
		System.arraycopy(buf, (off + len) - 4, suppliedChecksum, 0, 4);
		for (int i = 0; i < 4; i++)
			if (computedChecksum[i] != suppliedChecksum[i]) return false;
		return true;
	}
}
