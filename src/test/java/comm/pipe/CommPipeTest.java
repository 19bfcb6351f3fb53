/*
 * Tests the client comm pipe that CommModule.create builds from a spec string of encrypt,
 * retransmit, reconnect and link stages, run against a RemoteHost over loopback. setUp starts a
 * host for SESSION and sets the static CommModule byte counts before any pipe exists. join
 * registers the expected pipe with the host, opens and joins the client end, then takes the host
 * end. exchange pushes seeded random bytes both ways from writer threads and reads them back
 * whole. The last test drives EncryptCommModule directly over a LoopbackCommModule to check that a
 * changed byte is refused.
 */
package comm.pipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.seltaren.platform.commpipe.exception.CommPipeEncryptionException;
import com.seltaren.platform.commpipe.exception.CommPipeSessionClosedException;

import app.auth.ui.AuthState;
import app.auth.ui.KeyValue;

import com.quamevio.viewer.Authentication.CChannelMessenger;

import core.CommPipe;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import remotehost.RemoteHost;

/**
 * The comm pipe that the session client builds, encrypt|retransmit|reconnect|link, against the host
 * stand-in over loopback.
 */
public class CommPipeTest {
	/**
	 * The only session the host holds; joiningAnotherSessionIsRefusedAsOver asks for SESSION + 1
	 * to reach one it does not hold.
	 */
	static final int SESSION = 4711;
	RemoteHost host;
	/** The client's end of the pipe a case joined, and the host's. */
	CommPipe pipe, hostEnd;

	@Before
	public void setUp() throws IOException {
		host = new RemoteHost(SESSION, "Supports256Bit=1");
		// These statics are reset before every case because aLaterPipeWithLargerPacketsCarriesThem
		// raises bytesSentCount to 4096, and that value would otherwise carry into the cases run
		// after it.
		CommModule.bytesReceivedCount = 16;
		CommModule.bytesSentCount = 1024;
	}

	@After
	public void tearDown() throws IOException {
		// Either end may still be null, as in joiningAnotherSessionIsRefusedAsOver, which sets
		// neither field.
		if (pipe != null) pipe.commModule.close();
		if (hostEnd != null) hostEnd.commModule.close();
		host.close();
	}

	/** Joins a messenger pipe under cipher whose host end takes hostToken as its password. */
	void join(String cipher, String hostToken) throws Exception {
		// The host is told to expect the pipe before the client opens it, so it is ready when the
		// client joins.
		host.expectPipe("channel_generic3", cipher, hostToken, "Messenger", 0);
		pipe = open(cipher, "channel_generic3", SESSION);
		pipe.commModule.join();
		// The result is checked for null here, so a host end that never arrives fails the case at
		// this point rather than at a later read.
		hostEnd = host.acceptPipe(10000);
		assertNotNull("host end joined", hostEnd);
	}

	/**
	 * Sends upLength bytes to the host and downLength back at once: a window fills until its reader
	 * takes the packets, so each side writes from its own thread.
	 */
	void exchange(int seed, int upLength, int downLength) throws Exception {
		byte[] up = new byte[upLength];
		byte[] down = new byte[downLength];
		// Seeds seed and seed + 1 give the two directions different bytes, so data that came back
		// to its own sender would not match.
		new Random(seed).nextBytes(up);
		new Random(seed + 1).nextBytes(down);
		Thread upload = writer(pipe.outputChannel, up);
		Thread download = writer(hostEnd.outputChannel, down);
		assertArrayEquals(up, readFully(hostEnd.inputStream, up.length));
		assertArrayEquals(down, readFully(pipe.inputStream, down.length));
		// A writer whose write throws ends only its own thread, so a failed write shows up as a
		// read above that never completes before the case's timeout.
		upload.join();
		download.join();
	}

	CommPipe open(String cipher, String channel, int session) {
		return CommModule.create(1024, "encrypt(" + cipher + ";secret-token;Messenger)|retransmit(0:0)|reconnect|link(127.0.0.1:"
				+ host.port + ":" + session + ":3:true" + (channel == null ? "" : ":" + channel) + ")");
	}

	static byte[] readFully(CommModuleInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		// readFully loops until exactly n bytes have arrived, because one read may return only
		// part of the data. It throws EOFException if the stream ends first.
		new DataInputStream(in).readFully(b);
		return b;
	}

	static Thread writer(OutputChannel out, byte[] data) {
		Thread t = new Thread(() -> {
			try {
				out.write(data);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	void carriesBothWays(String cipher) throws Exception {
		join(cipher, "secret-token");
		// more than a window of packets each way, so acks and the window's wrap are needed
		exchange(1, 40000, 30000);

		// the first frame drawn is announced out of band on the control stream
		pipe.commModule.sendOutOfBandEvent();
		// Polls every 20 ms for up to 5 seconds because the host counts the event on its own
		// thread. The assert after the loop fails both on a count still at 0 and on more than one
		// event.
		long until = System.currentTimeMillis() + 5000;
		while (host.outOfBandEvents == 0 && System.currentTimeMillis() < until) Thread.sleep(20);
		assertEquals(1, host.outOfBandEvents);
	}

	@Test(timeout = 60000)
	public void ctrPipeCarriesBytesBothWays() throws Exception {
		carriesBothWays("AES/CTR/NoPadding");
	}

	@Test(timeout = 60000)
	public void gcmPipeCarriesBytesBothWays() throws Exception {
		carriesBothWays("AES/GCM/NoPadding");
	}


	/** A pipe opened after another with a larger packet size reads its packets whole. */
	@Test(timeout = 60000)
	public void aLaterPipeWithLargerPacketsCarriesThem() throws Exception {
		// the stream class loads while packets are 1024 bytes
		assertNotNull(CommModuleInputStream.noDeadline);
		CommModule.bytesSentCount = 4096;
		join("AES/CTR/NoPadding", "secret-token");
		exchange(4, 20000, 20000);
	}

	@Test(timeout = 60000)
	public void authMessagesCrossTheMessengerPipe() throws Exception {
		join("AES/CTR/NoPadding", "secret-token");
		// The listener puts each message on this queue as "tag|data", so the host's messages can
		// be awaited here with a timeout.
		LinkedBlockingQueue<String> resolved = new LinkedBlockingQueue<>();
		CChannelMessenger messenger = new CChannelMessenger();
		messenger.pipe = pipe;
		messenger.input = pipe.inputStream;
		messenger.output = pipe.outputChannel;
		messenger.listener = (tag, data) -> {
			resolved.add(tag + "|" + data);
			return AuthState.authActive;
		};
		messenger.start();

		hostEnd.outputChannel.write(CChannelMessenger.encode("authMsg", "authType=AC&challenge=YWJj"));
		hostEnd.outputChannel.write(CChannelMessenger.encode("beginSession", "configFlags=16777216"));
		assertEquals("authMsg|authType=AC&challenge=YWJj", resolved.poll(10, TimeUnit.SECONDS));
		assertEquals("beginSession|configFlags=16777216", resolved.poll(10, TimeUnit.SECONDS));

		// sendQueue is guarded by sendLock, so the entry is added under it. The host end must then
		// read exactly the bytes that encode gives for the same tag and data.
		synchronized (messenger.sendLock) {
			messenger.sendQueue.add(0, new KeyValue("authMsg", "response=42"));
		}
		byte[] expected = CChannelMessenger.encode("authMsg", "response=42");
		assertArrayEquals(expected, readFully(hostEnd.inputStream, expected.length));
		// closed is set under stateLock before the join, and messenger.join() returns only once
		// the messenger thread has ended.
		synchronized (messenger.stateLock) {
			messenger.closed = true;
		}
		messenger.join();
	}

	@Test(timeout = 60000)
	public void packetsUnderAnotherKeyAreRefused() throws Exception {
		// The host end is given another-token while the client uses secret-token. The host's
		// packet is therefore sealed under another key, and the client's first read must throw
		// CommPipeEncryptionException.
		join("AES/CTR/NoPadding", "another-token");
		hostEnd.outputChannel.write("hello".getBytes());
		try {
			pipe.inputStream.read(new byte[16]);
			fail("a packet under another key was taken");
		} catch (CommPipeEncryptionException expected) {
		}
	}

	@Test(timeout = 60000)
	public void joiningAnotherSessionIsRefusedAsOver() throws Exception {
		// The host expects a pipe with no channel and holds only SESSION. The client asks for
		// SESSION + 1, so join must throw CommPipeSessionClosedException.
		host.expectPipe(null, "AES/CTR/NoPadding", "secret-token", "ScreenSharing", 0);
		try {
			open("AES/CTR/NoPadding", null, SESSION + 1).commModule.join();
			fail("joined a session the host does not hold");
		} catch (CommPipeSessionClosedException expected) {
		}
	}

	@Test(timeout = 60000)
	public void pipeRejoinsAfterTheLinkDrops() throws Exception {
		join("AES/CTR/NoPadding", "secret-token");
		// A small write is read back first, showing that the link carries data before it is
		// dropped.
		pipe.outputChannel.write("before".getBytes());
		assertEquals("before", new String(readFully(hostEnd.inputStream, 6)));

		// After dropLinks, the same pipe objects must still carry 20000 bytes each way, so the
		// pipe has to rejoin without the test reopening anything.
		host.dropLinks();
		exchange(3, 20000, 20000);
	}

	/** One packet through EncryptCommModule over the loopback module, with a byte changed on the way. */
	static void assertTamperedPacketRefused(String cipher) throws Exception {
		// Both modules share one loopback wire and use the same pipe kind, token and cipher. The
		// first round trip must therefore return the 16 text bytes unchanged into the 64-byte
		// packet.
		LoopbackCommModule wire = new LoopbackCommModule(null);
		EncryptCommModule sender = new EncryptCommModule(wire, "ScreenSharing", "token", cipher);
		EncryptCommModule receiver = new EncryptCommModule(wire, "ScreenSharing", "token", cipher);
		byte[] text = "0123456789abcdef".getBytes();
		Packet in = new Packet(new byte[64], 0, 64);
		sender.writePacket(new Packet(text.clone(), 0, text.length), CommModuleInputStream.noDeadline);
		receiver.readPacket(in, CommModuleInputStream.noDeadline);
		assertEquals(new String(text), new String(in.data, 0, in.length));

		// The second packet has the low bit of byte 3 of the first buffer on the wire flipped
		// before it is read, and readPacket must throw CommPipeEncryptionException.
		sender.writePacket(new Packet(text.clone(), 0, text.length), CommModuleInputStream.noDeadline);
		((byte[]) wire._buffers.firstElement())[3] ^= 1;
		try {
			receiver.readPacket(new Packet(new byte[64], 0, 64), CommModuleInputStream.noDeadline);
			fail(cipher + ": a changed packet was taken");
		} catch (CommPipeEncryptionException expected) {
		}
	}

	@Test(timeout = 60000)
	public void changedPacketsAreRefusedByEachCheck() throws Exception {
		assertTamperedPacketRefused("AES/CTR/NoPadding");
		assertTamperedPacketRefused("AES/CFB8/NoPadding");
		assertTamperedPacketRefused("AES/GCM/NoPadding");
	}
}
