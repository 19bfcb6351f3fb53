/*
 * Stand-in for the remote host peer of the older remote-session viewer: the computer being reached,
 * as its comm server shows it to the client. It serves, on one TCP port of 127.0.0.1 (a free one):
 * - the port probes: "JEDI request=ping" and "GET /Jedi?request=ping";
 * - the HTTP agent on /Jedi: hello (agent id and ticket) and agent polls, which store the variables
 *   the client sends and answer with those changed since its timestamp, and keep its chat text;
 * - the TCP link: "JEDI request=join|rejoin", then frames [stream][acks][u16 length][payload]
 *   (77 data, 88 control, 1 keep-alive), with the host's end of each comm pipe (retransmit and
 *   encrypt) on top.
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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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

	/** Hosts session sessionId as agent1 (type server); agentInfo is what the host tells of itself. */
	public RemoteHost(long sessionId, String agentInfo) throws IOException {
		this.sessionId = sessionId;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		setVar("commsrv.mainSwitch", "run");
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
		if (!String.valueOf(sessionId).equals(q.get("session"))) return "response=1\r\n";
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
		joined.add(new CommPipe(head, packetSize));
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
