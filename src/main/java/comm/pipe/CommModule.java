/*
 * Defines a chain of packet modules in which each module holds the next one, ending at the link at
 * the tail. create turns a pipe-separated spec into such a chain and hands its head to a CommPipe.
 * It builds from the rightmost entry, so each new module wraps the ones already built. The default
 * latency, join and out-of-band methods forward to next. At the end of the chain they give zero or
 * log an error. bytesSentCount and bytesReceivedCount are static and shared by every chain in the
 * process.
 */
package comm.pipe;

import app.log.Logger2;
import app.welnemex.LinkFlowControlCommModule;

import com.seltaren.platform.commpipe.exception.CommPipeException;
import com.seltaren.platform.commpipe.retransmission.RetransmitCommModule;

import core.CommPipe;

import java.io.IOException;
import java.util.StringTokenizer;

public abstract class CommModule implements Cloneable {
	public CommModule next;
	public static int bytesSentCount;
	public static int bytesReceivedCount;


	public CommModule(CommModule commModule) {
		this.next = commModule;
	}

	public abstract CommModule copy();

	public abstract void close();

	public abstract void readPacket(Packet packet, Deadline deadline) throws CommPipeException;

	public abstract void writePacket(Packet packet, Deadline deadline) throws CommPipeException;

	/**
	 * Builds the chain a spec names, head first, e.g.
	 * {@code encrypt(AES/CTR/NoPadding;<token>;Messenger)|retransmit(0:0)|reconnect|link(<host>:<port>:<session>:<client>:true:<channel>)}:
	 * encrypt(cipher;password;purpose), retransmit(localCookie:peerCookie), reconnect, and
	 * link(host:port:session:client:join[:channel]) where join false asks to rejoin. The chain is
	 * not joined yet. packetSize is the largest packet the link carries.
	 */
	public static CommPipe create(int packetSize, String spec) {
		String[] names = tokenize(spec, "|");
		CommModule module = null;
		// E.g. encrypt(...)|reconnect|link(...) builds the link first, then the reconnector around
		// it, then the encryptor as head. An empty spec builds nothing and hands CommPipe a null
		// module.
		for (int i = names.length - 1; i >= 0; i--) {
			String name = names[i].trim();
			if (name.startsWith("encrypt(")) {
				// Empty fields stay: the screen pipe's password is the auth label, which is empty
				// when the host begins the session without a password exchange.
				String[] args = getParenthesizedText(name).split(";", -1);
				// The fields are passed back to front: purpose, then password, then cipher.
				module = new EncryptCommModule(module, args[2], args[1], args[0]);
			} else if (name.startsWith("retransmit(")) {
				String[] args = tokenize(getParenthesizedText(name), ":");
				module = new RetransmitCommModule(module, Integer.parseInt(args[0]), Integer.parseInt(args[1]));
			} else if (name.equals("reconnect")) {
				module = new ReconnectorCommModule(module);
			} else if (name.startsWith("link(")) {
				String[] args = tokenize(getParenthesizedText(name), ":");
				module = new LinkFlowControlCommModule(module, args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]),
						Integer.parseInt(args[3]), Boolean.parseBoolean(args[4]), true, args.length > 5 ? args[5] : null);
			} else {
				throw new IllegalArgumentException("Unknown comm module: " + name);
			}
		}
		return new CommPipe(module, packetSize);
	}

	/**
	 * StringTokenizer drops empty tokens, so a||b and |a|b| both give two tokens.
	 */
	public static final String[] tokenize(String str, String delimiters) {
		StringTokenizer stringTokenizer = new StringTokenizer(str, delimiters, false);
		String[] tokens = new String[stringTokenizer.countTokens()];
		int i = 0;
		while (stringTokenizer.hasMoreElements()) {
			tokens[i] = stringTokenizer.nextToken();
			i++;
		}
		return tokens;
	}

	/**
	 * Takes the text between the first ( and the last ), so link(h:1:2:3:true) gives h:1:2:3:true.
	 * A name with no ) throws StringIndexOutOfBoundsException.
	 */
	public static final String getParenthesizedText(String str) {
		return str.substring(str.indexOf("(") + 1, str.lastIndexOf(")"));
	}

	public long getReadLatency() {
		CommModule commModule = this.next;
		if (commModule == null) {
			return 0L;
		}
		return commModule.getReadLatency();
	}

	public long getWriteLatency() {
		CommModule commModule = this.next;
		if (commModule == null) {
			return 0L;
		}
		return commModule.getWriteLatency();
	}

	public void join() throws IOException {
		CommModule commModule = this.next;
		if (commModule != null) {
			commModule.join();
		} else {
			Logger2.error("Tried to join but reached end of chain.");
		}
	}

	public void sendOutOfBandEvent() {
		CommModule commModule = this.next;
		if (commModule != null) {
			commModule.sendOutOfBandEvent();
		} else {
			Logger2.error("Tried to send out-of-band event [" + XorChecksum.INSTANCE + "] but reached end of chain.");
		}
	}
}
