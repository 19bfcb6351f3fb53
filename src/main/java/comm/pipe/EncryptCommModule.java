/*
 * Encrypts packets on the way down the chain and decrypts them on the way up, adding a fixed
 * trailer to each one. The constructor derives a key from purpose and password, then picks a
 * cipher and an integrity check from the cipher spec. A write copies the payload into a larger
 * buffer, fills the check, encrypts and passes the buffer on. A read fills a larger buffer from
 * next, decrypts and verifies it, then copies the payload back.
 */
package comm.pipe;

import app.color.TaggedBuffer;
import crypto.PacketDecryptor;
import crypto.PacketEncryptor;
import app.log.Logger2;
import app.util.HelperUtils;
import text.StringUtils;

import com.seltaren.platform.commpipe.exception.CommPipeEncryptionException;
import com.seltaren.platform.commpipe.exception.CommPipeException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class EncryptCommModule extends CommModule {
	/**
	 * Typed as Object and cast to PacketDecryptor or PacketEncryptor at use, so whatever the
	 * constructor stores must implement that interface.
	 */
	public final Object decryptor;
	public final Object encryptor;
	public PacketCheck integrityCheck = null;
	public Packet packetBuffer = null;

	public EncryptCommModule(CommModule commModule, String opt, String passwordHash, String cipherSpec) {
		super(commModule);
		byte[] passHash;
		String passPhrase = StringUtils.concat(opt, ":", passwordHash);
		// AES/GCM keys from the first 32 bytes of a SHA-256 digest and sets no integrity check,
		// which makes the trailer 12 bytes. The other specs key from the 16-byte MD5 digest and
		// use a 4-byte check.
		if (cipherSpec.startsWith("AES/GCM")) {
			try {
				byte[] digestBytes = MessageDigest.getInstance("SHA-256").digest(passPhrase.getBytes());
				passHash = new byte[32];
				System.arraycopy(digestBytes, 0, passHash, 0, 32);
				this.encryptor = new GcmPacketCipher(passHash, Boolean.TRUE);
				this.decryptor = new GcmPacketCipher(passHash, Boolean.FALSE);
				return;
			} catch (Exception e) {
				throw new Error(e.getLocalizedMessage());
			}
		}
		byte[] passPhraseBytes = passPhrase.getBytes(StandardCharsets.UTF_8);
		byte[] digestBytes = XorChecksum.newDigest().digest(passPhraseBytes);
		passHash = new byte[16];
		System.arraycopy(digestBytes, 0, passHash, 0, 16);
		this.encryptor = new TaggedBuffer(passHash);
		this.decryptor = new TaggedBuffer(passHash);
		if (cipherSpec.startsWith("AES/CFB")) {
			FletcherChecksum check = new FletcherChecksum();
			check.a = 0;
			check.b = 0;
			this.integrityCheck = check;
			return;
		}
		if (cipherSpec.startsWith("AES/CTR")) {
			this.integrityCheck = new XorChecksum();
			return;
		}
		// Any spec other than AES/GCM, AES/CFB or AES/CTR fails here, after both ciphers were
		// already built.
		throw new Error(HelperUtils.concatThree("Unknown algorithm descriptor ", cipherSpec, ": cannot determine protection"));
	}

	@Override
	public final CommModule copy() {
		throw new RuntimeException("Not implemented yet");
	}

	@Override
	public final void close() {
		CommModule commModule = this.next;
		if (commModule != null) {
			commModule.close();
		}
	}

	@Override
	public final void readPacket(Packet packet, Deadline deadline) throws CommPipeException {
		if (Logger2.level <= 5) {
			Logger2.log(5, "EncryptCommModule.readPacket() packet size is " + packet.length);
		}
		int checkSize = this.integrityCheck == null ? 12 : 4;
		Packet current = this.packetBuffer;
		// The read buffer is kept between calls and rebuilt only when the caller's capacity
		// changes. E.g. a 1000-byte request with a 4-byte check reads into 1004 bytes.
		if (current == null || current.data.length != packet.length + checkSize) {
			this.packetBuffer = new Packet(new byte[packet.length + checkSize], 0, packet.length + checkSize);
		}
		Packet buffered = this.packetBuffer;
		byte[] buffer = buffered.data;
		int length = buffer.length;
		int maxLength = buffer.length;
		buffered.data = buffer;
		buffered.offset = 0;
		buffered.length = length;
		buffered.maxLength = maxLength;
		this.next.readPacket(buffered, deadline);
		Object obj = this.decryptor;
		byte[] bufferData = buffered.data;
		((PacketDecryptor) obj).decrypt(buffered.length, buffered.offset, bufferData);
		PacketCheck packetCheck = this.integrityCheck;
		if (packetCheck != null) {
			Packet checked = this.packetBuffer;
			byte[] checkData = checked.data;
			if (!packetCheck.verifyChecksum(checked.offset, checked.length, checkData))
				throw new CommPipeEncryptionException("Decrypted packet does not pass check; it may have been modified");
		}
		// Only the received length minus the trailer reaches the caller, e.g. 504 bytes received
		// give 500.
		System.arraycopy(buffered.data, buffered.offset, packet.data, packet.offset, buffered.length - checkSize);
		packet.length = buffered.length - checkSize;
	}

	@Override
	public final void writePacket(Packet packet, Deadline deadline) throws CommPipeException {
		if (Logger2.level <= 5) {
			Logger2.log(5, "EncryptCommModule.writePacket() packet size is " + packet.length);
		}
		PacketCheck packetCheck = this.integrityCheck;
		int checkSize = packetCheck == null ? 12 : 4;
		Packet outgoing = new Packet(new byte[packet.length + checkSize], 0, packet.length + checkSize);
		System.arraycopy(packet.data, packet.offset, outgoing.data, 0, packet.length);
		if (packetCheck != null) {
			byte[] outgoingData = outgoing.data;
			// The check is written before encryption, so it is encrypted along with the payload.
			packetCheck.addChecksum(outgoing.offset, outgoing.length, outgoingData);
		}
		Object encryptor = this.encryptor;
		byte[] encryptData = outgoing.data;
		((PacketEncryptor) encryptor).encrypt(outgoing.length, outgoing.offset, encryptData);
		try {
			this.next.writePacket(outgoing, deadline);
		} catch (IOException e) {
			if (packetCheck != null) {
				// A failed send resets the check's state before the exception propagates.
				packetCheck.reset();
			}
			throw e;
		}
	}
}
