package comm.pipe;

/**
 * The 4-byte check of AES/CFB packets: Fletcher's two running sums (a over the bytes, b over a,
 * each mod 65535) of all bytes but the last 4, which hold b then a, big-endian.
 */
public final class FletcherChecksum implements PacketCheck {
	public int a;
	public int b;

	private void sum(int off, int len, byte[] buf) {
		a = 0;
		b = 0;
		for (int i = off; i < off + len - 4; i++) {
			a = (a + (buf[i] & 255)) % 65535;
			b = (b + a) % 65535;
		}
	}

	@Override
	public void addChecksum(int off, int len, byte[] buf) {
		sum(off, len, buf);
		int end = off + len - 4;
		buf[end] = (byte) (b >> 8);
		buf[end + 1] = (byte) b;
		buf[end + 2] = (byte) (a >> 8);
		buf[end + 3] = (byte) a;
	}

	@Override
	public void reset() {
		a = 0;
		b = 0;
	}

	@Override
	public boolean verifyChecksum(int off, int len, byte[] buf) {
		sum(off, len, buf);
		int end = off + len - 4;
		return ((buf[end] & 255) << 8 | buf[end + 1] & 255) == b && ((buf[end + 2] & 255) << 8 | buf[end + 3] & 255) == a;
	}
}
