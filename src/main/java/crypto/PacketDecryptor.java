package crypto;

import com.seltaren.platform.commpipe.exception.CommPipeEncryptionException;

/**
 * Decrypts a packet in place: len bytes of buf from off. A cipher that authenticates refuses a
 * packet that does not pass.
 */
public interface PacketDecryptor {
	void decrypt(int len, int off, byte[] buf) throws CommPipeEncryptionException;
}
