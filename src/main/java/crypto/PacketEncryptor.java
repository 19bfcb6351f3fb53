package crypto;

/**
 * Encrypts a packet in place: len bytes of buf from off.
 */
public interface PacketEncryptor {
	void encrypt(int len, int off, byte[] buf);
}
