package comm.pipe;

import app.log.Logger2;

import com.seltaren.platform.commpipe.exception.CommPipeException;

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
