/*
 * Each encrypt or decrypt call first advances the shared nonce and builds a fresh AES/GCM cipher
 * from it, so the first packet uses nonce 1, and a packet whose tag fails still uses up a nonce. A
 * failed tag becomes CommPipeEncryptionException, and any other crypto failure becomes
 * COLException.
 */
package comm.pipe;

import com.seltaren.foundation.colException.COLException;
import com.seltaren.platform.commpipe.exception.CommPipeEncryptionException;

import crypto.PacketDecryptor;
import crypto.PacketEncryptor;

import java.security.GeneralSecurityException;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM for one direction of the comm pipe. The last 12 bytes of each packet hold the tag; the
 * nonce is a 12-byte big-endian packet counter from 1, kept in step on both sides as CTR keeps its
 * counter.
 */
public final class GcmPacketCipher implements PacketEncryptor, PacketDecryptor {
	public static final int TAG_SIZE = 12;
	public final SecretKeySpec key;
	public final boolean encrypting;
	public final byte[] nonce = new byte[12];

	public GcmPacketCipher(byte[] key, Boolean encrypting) {
		this.key = new SecretKeySpec(key, "AES");
		this.encrypting = encrypting;
	}

	private Cipher nextCipher(int mode) throws GeneralSecurityException {
		// Adds one with carry from the last byte: a byte wrapping from 0xFF to 0 carries into the
		// byte before it, so ...00 FF becomes ...01 00.
		for (int i = nonce.length - 1; i >= 0 && ++nonce[i] == 0; i--) ;
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, key, new GCMParameterSpec(TAG_SIZE * 8, nonce));
		return cipher;
	}

	@Override
	public void encrypt(int len, int off, byte[] buf) {
		try {
			// Seals the first len - 12 bytes; ciphertext plus the 12-byte tag is exactly len
			// bytes, written back over the packet.
			byte[] sealed = nextCipher(Cipher.ENCRYPT_MODE).doFinal(buf, off, len - TAG_SIZE);
			System.arraycopy(sealed, 0, buf, off, sealed.length);
		} catch (GeneralSecurityException e) {
			throw new COLException(this, "Could not encrypt buffer", e);
		}
	}

	@Override
	public void decrypt(int len, int off, byte[] buf) throws CommPipeEncryptionException {
		try {
			// Takes the whole packet, tag included; only len - 12 plaintext bytes come back, so
			// the last 12 bytes of buf keep their old contents.
			byte[] plain = nextCipher(Cipher.DECRYPT_MODE).doFinal(buf, off, len);
			System.arraycopy(plain, 0, buf, off, plain.length);
		} catch (AEADBadTagException e) {
			throw new CommPipeEncryptionException("Decrypted packet does not pass check; it may have been modified");
		} catch (GeneralSecurityException e) {
			throw new COLException(this, "Could not decrypt buffer", e);
		}
	}
}
