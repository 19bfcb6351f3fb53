/*
 * Stand-in for the remote host peer of the older remote-session viewer: the computer being reached,
 * as its comm server shows it to the client. It serves, on one TCP port of 127.0.0.1 (a free one):
 * - the port probes: "JEDI request=ping" and "GET /Jedi?request=ping";
 * - the HTTP agent on /Jedi: hello (agent id and ticket) and agent polls, which store the variables
 *   the client sends and answer with those changed since its timestamp, and keep its chat text;
 * - the TCP link: "JEDI request=join|rejoin", then frames [stream][acks][u16 length][payload]
 *   (77 data, 88 control, 1 keep-alive), with the host's end of each comm pipe (retransmit and
 *   encrypt) on top;
 * - when given an access code, the host's side of the auth exchange over the messenger pipe: an AC
 *   challenge for SRP-6 (RFC 5054's 1024-bit group, g = 2, SHA-1, the password untransformed), the
 *   session key derived from the shared secret (the first 16 bytes of SHA-1(S | 0,0,0,0), Base64),
 *   which the screen pipe then takes; a wrong code is challenged again; the user's abort is answered
 *   with an abort ("viewerUserAbort") and the host's agent exits (exit reason "authentication");
 * - closing the session at the comm server: the main switch goes to close, later agent requests
 *   are answered with an error code, and a hello is refused as for a session it doesn't hold.
 * Written from what the client code sends and expects; a session's host and ports point there.
 */
package remotehost;

import comm.pipe.CommModule;
import comm.pipe.Deadline;
import comm.pipe.EncryptCommModule;
import comm.pipe.Packet;

import com.seltaren.platform.commpipe.exception.CommPipeException;
import com.seltaren.platform.commpipe.retransmission.RetransmitCommModule;

import core.CommPipe;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class RemoteHost implements Closeable {
	public final long sessionId;
	public final ServerSocket server;
	public final int port;
	/** What the host's end of a pipe on a channel runs: cipher, password, purpose, cookie. */
	public final Map<String, String[]> pipes = new HashMap<>();
	public final LinkedBlockingQueue<CommPipe> joined = new LinkedBlockingQueue<>();
	/** The session variables: name to value and to the timestamp of its last change. */
	public final Map<String, String> vars = new LinkedHashMap<>();
	public final Map<String, Integer> changed = new HashMap<>();
	public final List<String> chat = new ArrayList<>();
	public final Map<String, String> tickets = new HashMap<>();
	public int timestamp = 1;
	public int outOfBandEvents;
	/** The joined links by "session/client/channel", which a rejoin takes over. */
	public final Map<String, HostLink> links = new HashMap<>();
	/** The access code the host asks for when the messenger pipe joins; null: no auth, the pipe is handed out. */
	public volatile String accessCode;
	/** The session key the last good auth exchange derived (Base64). */
	public volatile String sessionKey;
	/** The error code agent requests get once they have seen the session closed (0: open). */
	public int closeCode;

	/** Hosts session sessionId as agent1 (type server); agentInfo is what the host tells of itself. */
	public RemoteHost(long sessionId, String agentInfo) throws IOException {
		this.sessionId = sessionId;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		setVar("commsrv.mainSwitch", "run");
		setVar("master.mainSwitch", "run");
		setVar("commsrv.type1", "server");
		setVar("commsrv.agent1", "join");
		setVar("agent1.state", "active");
		setVar("agent1.agentInfo", agentInfo);
		Thread accepter = new Thread(this::acceptLoop, "RemoteHost");
		accepter.setDaemon(true);
		accepter.start();
	}

	/** The host end of pipes joined on channel (null: the channel a spec without one names). */
	public void expectPipe(String channel, String cipher, String password, String purpose, int cookie) {
		synchronized (pipes) {
			pipes.put(String.valueOf(channel), new String[]{cipher, password, purpose, String.valueOf(cookie)});
		}
	}

	/** The host end of the next pipe the client joins, or null after timeoutMillis. */
	public CommPipe acceptPipe(long timeoutMillis) throws InterruptedException {
		return joined.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public synchronized void setVar(String name, String value) {
		vars.put(name, value);
		changed.put(name, timestamp++);
	}

	public synchronized String getVar(String name) {
		return vars.get(name);
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "RemoteHost-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One line up to CRLF or LF, read byte by byte so that no frame byte is taken with it. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') line.write(c);
		}
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String request = readLine(in);
			if (request == null) return;
			for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) ;
			String target = request.substring(request.indexOf(' ') + 1);
			int end = target.lastIndexOf(" HTTP/");
			if (end >= 0) target = target.substring(0, end);
			if (request.startsWith("JEDI ")) {
				Map<String, String> q = parseQuery(target);
				if ("ping".equals(q.get("request"))) {
					out.write("JEDI response=0&jedi=100&\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				} else if ("join".equals(q.get("request")) || "rejoin".equals(q.get("request"))) {
					link(socket, q);
					return;
				} else {
					out.write("JEDI response=-1&jedi=100&text=unknown request&\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				}
			} else if (request.startsWith("GET /Jedi?")) {
				String body = agent(parseQuery(target.substring(target.indexOf('?') + 1)), target);
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
						+ "\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
			} else {
				out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			}
			out.flush();
			socket.close();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/* ---------------- HTTP agent ---------------- */

	private synchronized String agent(Map<String, String> q, String target) {
		String request = q.get("request");
		if ("ping".equals(request)) return "response=0\r\n";
		if (!String.valueOf(sessionId).equals(q.get("session")) || closeCode != 0 && "hello".equals(request)) return "response=1\r\n";
		if ("hello".equals(request)) {
			String agentId = "agent" + (tickets.size() + 2);
			String ticket = Long.toHexString(System.nanoTime());
			tickets.put(ticket, agentId);
			String index = agentId.substring(5);
			setVar("commsrv.type" + index, q.containsKey("client") ? "client" : "server");
			setVar("commsrv.agent" + index, "join");
			setVar(agentId + ".state", "hello");
			if (vars.get("commsrv.master") == null) setVar("commsrv.master", agentId);
			return "response=0&agent=" + agentId + "&ticket=" + ticket + "\r\n";
		}
		if (!"agent".equals(request)) return "response=-1 code=106\r\nunknown request\r\n";
		String agentId = tickets.get(q.get("ticket"));
		if (agentId == null) return "response=-1 code=104\r\nunknown ticket\r\n";
		if (closeCode != 0 && Integer.parseInt(q.getOrDefault("timestamp", "0")) > changed.get("commsrv.mainSwitch")) {
			return "response=-1 code=" + closeCode + "\r\nsession closed\r\n";
		}
		if (q.get("append") != null) chat.add(q.get("append"));
		// every name=value with a dot in the name is a variable the agent assigns
		for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0 || pair.indexOf('.') < 0 || pair.indexOf('.') > eq) continue;
			String name = pair.substring(0, eq);
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (!value.equals(vars.get(name))) setVar(name, value);
		}
		if ("exit".equals(vars.get(agentId + ".state"))) setVar("commsrv." + agentId, "exit");
		int since = Integer.parseInt(q.getOrDefault("timestamp", "0"));
		StringBuilder reply = new StringBuilder("response=0\r\ntimestamp=").append(timestamp - 1).append("\r\n");
		for (Map.Entry<String, String> var : vars.entrySet()) {
			if (changed.get(var.getKey()) >= since) {
				reply.append(var.getKey()).append('=').append(URLEncoder.encode(var.getValue(), StandardCharsets.UTF_8)).append("\r\n");
			}
		}
		return reply.toString();
	}

	/* ---------------- TCP link ---------------- */

	private void link(Socket socket, Map<String, String> q) throws IOException {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		String[] pipe;
		synchronized (pipes) {
			pipe = pipes.get(String.valueOf(q.get("channel")));
		}
		if (!String.valueOf(sessionId).equals(q.get("session")) || pipe == null) {
			// the client takes this as the session being over
			out.writeBytes("HTTP/1.0 400 Bad Request CODE=104\r\n\r\n");
			out.flush();
			socket.close();
			return;
		}
		String key = q.get("session") + "/" + q.get("client") + "/" + q.get("channel");
		HostLink previous;
		synchronized (links) {
			previous = links.get(key);
		}
		if ("rejoin".equals(q.get("request")) && previous == null) {
			out.writeBytes("JEDI response=-1&jedi=100&text=nothing to rejoin&\r\n\r\n");
			out.flush();
			socket.close();
			return;
		}
		out.writeBytes("JEDI response=0&jedi=100&session=" + sessionId + "&\r\n\r\n");
		out.flush();
		BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
		int cookie = Integer.parseInt(pipe[3]);
		if ("rejoin".equals(q.get("request"))) {
			previous.rejoin(socket, in, cookie);
			return;
		}
		int packetSize = Integer.parseInt(q.get("packetsize")) - 4;
		CommModule.bytesReceivedCount = Integer.parseInt(q.get("tokens"));
		CommModule.bytesSentCount = packetSize;
		HostLink hostLink = new HostLink(socket, in);
		hostLink.retransmit = new RetransmitCommModule(hostLink, cookie, cookie);
		synchronized (links) {
			links.put(key, hostLink);
		}
		EncryptCommModule head = new EncryptCommModule(hostLink.retransmit, pipe[2], pipe[1], pipe[0]);
		head.join();
		CommPipe commPipe = new CommPipe(head, packetSize);
		if (accessCode != null && "Messenger".equals(pipe[2])) {
			Thread auth = new Thread(() -> authenticate(commPipe, pipe[0]), "RemoteHost-auth");
			auth.setDaemon(true);
			auth.start();
		} else {
			joined.add(commPipe);
		}
	}

	/** Closes the session at the comm server; agent requests after the close are answered with code. */
	public synchronized void closeSession(int code) {
		closeCode = code;
		setVar("commsrv.closeCause", "server");
		setVar("commsrv.mainSwitch", "close");
	}

	/* ---------------- host authentication over the messenger pipe ---------------- */

	static final String CHALLENGE = "proto=srp&cs=idlc&dp=tlssrp1024&x=null";
	static final BigInteger N = app.srp.SrpSession.MODULUS;
	static final BigInteger G = app.srp.SrpSession.GENERATOR;

	/** Messages as CChannelMessenger frames them: length, tag, NUL, data. */
	static void send(CommPipe pipe, String tag, String data) throws IOException {
		pipe.outputChannel.write(com.quamevio.viewer.Authentication.CChannelMessenger.encode(tag, data));
	}

	static byte[] sha1(byte[]... parts) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			for (byte[] part : parts) digest.update(part);
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Unsigned big-endian bytes, left-padded to the modulus length. */
	static byte[] pad(BigInteger value) {
		byte[] raw = value.toByteArray();
		byte[] out = new byte[N.bitLength() / 8];
		int n = Math.min(raw.length, out.length);
		System.arraycopy(raw, raw.length - n, out, out.length - n, n);
		return out;
	}

	static String struct(String... pairs) {
		Hashtable<String, String> values = new Hashtable<>();
		for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
		StringBuffer xml = new StringBuffer();
		app.util2.CommonHelpers.serializeValue(values, xml, false);
		return xml.toString();
	}

	static Hashtable parse(String xml) throws Exception {
		app.sytevio.SyteVioHandler handler = new app.sytevio.SyteVioHandler();
		javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)), handler);
		handler.finishDocument();
		return handler.parsedXml;
	}

	/** The host's end of SRP-6 (k = 3): a verifier from the access code, B, the proofs, the session key. */
	private void authenticate(CommPipe messenger, String cipher) {
		try {
			DataInputStream in = new DataInputStream(messenger.inputStream);
			String challenge = Base64.getEncoder().encodeToString(CHALLENGE.getBytes(StandardCharsets.UTF_8));
			send(messenger, "authMsg", "authType=AC&challenge=" + challenge.replace('+', '(').replace('/', ')').replace('=', '*'));
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[16];
			random.nextBytes(salt);
			BigInteger v = G.modPow(new BigInteger(1, sha1(salt, sha1(accessCode.getBytes(StandardCharsets.UTF_8)))), N);
			BigInteger a = null, b = null, bPublic = null;
			while (true) {
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				String message = new String(body, StandardCharsets.UTF_8);
				int nul = message.indexOf('\0');
				String tag = message.substring(0, nul);
				if ("abort".equals(tag)) {
					// the user aborted: the host says so and ends its side of the session
					send(messenger, "abort", "viewerUserAbort");
					setVar("agent1.exitReason", "authentication");
					setVar("agent1.state", "exit");
					setVar("commsrv.agent1", "exit");
					return;
				}
				if (!"srp".equals(tag)) continue;
				Hashtable values = parse(message.substring(nul + 1));
				if (values.get("A") != null) {
					a = new BigInteger(1, Base64.getMimeDecoder().decode((String) values.get("A")));
					if (a.mod(N).signum() == 0) throw new IOException("illegal A");
					b = new BigInteger(N.bitLength(), random);
					bPublic = v.multiply(BigInteger.valueOf(3)).add(G.modPow(b, N)).mod(N);
					send(messenger, "srp", struct("Salt", Base64.getEncoder().encodeToString(salt), "B", bPublic.toString(16)));
				} else if (values.get("M1") != null && a != null) {
					byte[] aBytes = pad(a), bBytes = pad(bPublic);
					BigInteger u = new BigInteger(1, sha1(aBytes, bBytes));
					byte[] s = pad(a.multiply(v.modPow(u, N)).modPow(b, N));
					byte[] m1 = sha1(aBytes, bBytes, s);
					a = null;
					if (!MessageDigest.isEqual(m1, Base64.getMimeDecoder().decode((String) values.get("M1")))) {
						send(messenger, "challenge", CHALLENGE);
						continue;
					}
					send(messenger, "srp", struct("M2", Base64.getEncoder().encodeToString(sha1(aBytes, m1, s))));
					sessionKey = Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(sha1(s, new byte[4]), 16));
					expectPipe(null, cipher, sessionKey, "ScreenSharing", 0);
					send(messenger, "beginSession", "configFlags=16777216");
					return;
				}
			}
		} catch (Exception e) {
			// the pipe closed, or the client sent what SRP does not allow: no session
		}
	}

	/** Drops every link as a failing network would; the clients rejoin. */
	public void dropLinks() {
		synchronized (links) {
			for (HostLink link : links.values()) {
				try {
					link.socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** Set, the host stands for a network gone quiet: the links' keep-alives go unanswered. */
	public volatile boolean silent;

	/** The host's bottom module: the frames of one joined link socket. */
	final class HostLink extends CommModule {
		Socket socket;
		DataInputStream in;
		DataOutputStream out;
		RetransmitCommModule retransmit;
		boolean closed;

		HostLink(Socket socket, InputStream in) throws IOException {
			super(null);
			attach(socket, in);
		}

		/** Takes over the socket of a join or rejoin. */
		synchronized void attach(Socket socket, InputStream in) throws IOException {
			this.socket = socket;
			this.in = new DataInputStream(in);
			out = new DataOutputStream(socket.getOutputStream());
			notifyAll();
		}

		/**
		 * Takes over the socket of a rejoin and syncs: the client sends again what the host has not
		 * acknowledged, and so does the host, which also sends its acknowledgement again. The sync
		 * is the first frame on the new socket (the writer waits on this lock), so no packet that
		 * the client's full window would have to hold goes ahead of it.
		 */
		synchronized void rejoin(Socket socket, InputStream in, int cookie) throws IOException {
			synchronized (retransmit.outWindow.stateLock) {
				retransmit.outWindow.currentIndex = 0;
			}
			synchronized (retransmit.inWindow.stateLock) {
				retransmit.inWindow.delivered = true;
			}
			attach(socket, in);
			byte[] sync = new byte[6];
			sync[0] = (byte) 0xFF;
			codec.Base642.writeInt(2, cookie, sync);
			frame(77, 0, sync, 0, 6);
		}

		/** After the socket failed: waits up to 30 s for a rejoin to bring another. */
		private synchronized DataInputStream awaitRejoin(Socket failed) throws CommPipeException {
			long until = System.currentTimeMillis() + 30000;
			while (socket == failed && !closed && System.currentTimeMillis() < until) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (socket == failed || closed) throw new CommPipeException("link closed");
			return in;
		}

		@Override
		public CommModule copy() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void join() {
			// joined when the request was answered
		}

		@Override
		public void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		private synchronized void frame(int stream, int acks, byte[] data, int off, int len) throws IOException {
			out.writeByte(stream);
			out.writeByte(acks);
			out.writeShort(len);
			out.write(data, off, len);
			out.flush();
		}

		@Override
		public void readPacket(Packet packet, Deadline deadline) throws CommPipeException {
			Socket current;
			DataInputStream in;
			synchronized (this) {
				current = socket;
				in = this.in;
			}
			while (true) {
				try {
					readFrame(in, packet);
					return;
				} catch (CommPipeException e) {
					throw e;
				} catch (IOException e) {
					in = awaitRejoin(current);
					current = socket;
				}
			}
		}

		private void readFrame(DataInputStream in, Packet packet) throws IOException {
			{
				while (true) {
					int stream = in.readUnsignedByte();
					in.readUnsignedByte();
					int len = in.readUnsignedShort();
					byte[] data = new byte[len];
					in.readFully(data);
					if (stream == 1 && len > 0) {
						if (!silent) frame(1, 1, data, 0, 0); // gives the keep-alive credit back
					} else if (stream == 88 && len > 0) {
						outOfBandEvents++;
						frame(88, 1, data, 0, 0);
					} else if (stream == 77 && len > 0) {
						if (len > packet.maxLength) throw new CommPipeException("packet too long: " + len);
						System.arraycopy(data, 0, packet.data, packet.offset, len);
						packet.length = len;
						return;
					}
				}
			}
		}

		@Override
		public void writePacket(Packet packet, Deadline deadline) throws CommPipeException {
			Socket current = socket;
			try {
				frame(77, 0, packet.data, packet.offset, packet.length);
			} catch (IOException e) {
				// lost with the socket: the sync after the rejoin has it sent again
				awaitRejoin(current);
			}
		}
	}
}
