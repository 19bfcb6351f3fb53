/*
 * A window of length bytes starting at offset in data. maxLength is the room from offset to the
 * array's end, and readers set length to the bytes they receive. toString encodes the whole array,
 * not just the window.
 */
package comm.pipe;

import codec.Base642;

public final class Packet {
	public byte[] data;
	public int length;
	public int maxLength;
	public int offset;

	public Packet(byte[] data, int off, int len) {
		int maxLen = data.length - off;
		this.data = data;
		this.offset = off;
		this.length = len;
		this.maxLength = maxLen;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder("packet:[offset=");
		sb.append(this.offset);
		sb.append(", length=");
		sb.append(this.length);
		sb.append(", maxLength=");
		sb.append(this.maxLength);
		sb.append(", data=");
		sb.append(Base642.encode(this.data));
		sb.append("]");
		return sb.toString();
	}
}
