package com.quamevio.viewer.Authentication;

import app.auth.ui.KeyValue;
import app.auth.ui.StateResolver;
import app.log.Logger2;

import comm.pipe.CommModuleInputStream;
import comm.pipe.OutputChannel;

import com.seltaren.platform.commpipe.exception.CommPipeTimeoutException;

import core.CommPipe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The authentication messages over the messenger pipe. Each message is a 4-byte big-endian length
 * and then that many bytes of UTF-8: the tag, a NUL, the data. sendQueue holds the messages to
 * send, newest first; each one received goes to listener.resolve(tag, data). The thread runs
 * until closed is set.
 */
public final class CChannelMessenger extends Thread {
	public final Object sendLock = new Object();
	public final Object stateLock = new Object();
	public boolean closed;
	public Vector sendQueue = new Vector();
	public StateResolver listener;
	public CommPipe pipe;
	public CommModuleInputStream input;
	public OutputChannel output;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	public CChannelMessenger() {
		super("CChannelMessenger");
	}

	private boolean isClosed() {
		synchronized (stateLock) {
			return closed;
		}
	}

	public static byte[] encode(String tag, String data) {
		byte[] body = (tag + '\0' + data).getBytes(StandardCharsets.UTF_8);
		byte[] message = new byte[4 + body.length];
		codec.Base642.writeInt(0, body.length, message);
		System.arraycopy(body, 0, message, 4, body.length);
		return message;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[4096];
		try {
			while (!isClosed()) {
				KeyValue message = null;
				synchronized (sendLock) {
					if (!sendQueue.isEmpty()) message = (KeyValue) sendQueue.remove(sendQueue.size() - 1);
				}
				if (message != null) {
					output.write(encode(message.key, message.value));
					continue;
				}
				try {
					int n = input.readWithTimeout(0, buffer.length, 100, buffer);
					received.write(buffer, 0, n);
				} catch (CommPipeTimeoutException idle) {
					continue;
				}
				deliver();
			}
		} catch (IOException e) {
			Logger2.errorWithCause("CChannelMessenger ends: ", e);
		}
	}

	/** Hands each complete message received so far to the listener. */
	private void deliver() {
		byte[] bytes = received.toByteArray();
		int off = 0;
		while (bytes.length - off >= 4) {
			int length = codec.Base642.readInt(off, bytes);
			if (bytes.length - off - 4 < length) break;
			String body = new String(bytes, off + 4, length, StandardCharsets.UTF_8);
			off += 4 + length;
			int nul = body.indexOf('\0');
			if (listener != null && nul >= 0) listener.resolve(body.substring(0, nul), body.substring(nul + 1));
		}
		received.reset();
		received.write(bytes, off, bytes.length - off);
	}
}
