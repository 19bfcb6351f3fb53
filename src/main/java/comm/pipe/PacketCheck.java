/*
 * An integrity check that writes and verifies a trailer inside a packet region.
 */
package comm.pipe;

public interface PacketCheck {
    void addChecksum(int i, int i2, byte[] bArr);

    void reset();

    boolean verifyChecksum(int i, int i2, byte[] bArr);
}
