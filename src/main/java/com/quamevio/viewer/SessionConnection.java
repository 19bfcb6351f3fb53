/*
 * Opens a comm pipe for a screen-sharing session and exposes its two ends. The constructor builds
 * a pipe spec of encrypt, retransmit, reconnect and link stages from its arguments and sets
 * CommModule's static byte counters from the bandwidth arguments. It then creates the pipe.
 * outbound is the pipe's input stream, which the receiver reads, and inbound its output channel,
 * which the shipper writes. connected starts false and is checked before each send.
 */
package com.quamevio.viewer;

import comm.pipe.CommModule;
import comm.pipe.CommModuleInputStream;
import comm.pipe.OutputChannel;
import core.CommPipe;
import strings.StringUtils;

public final class SessionConnection
{
	
	public final CommPipe session;
	public boolean connected = false;
	
	public final OutputChannel inbound;
	public final CommModuleInputStream outbound;
	
	public SessionConnection(int jumpFrameTimeout, int jumpFrameSendCount, int sslCipherBlockChaining,
		int maxChunk, int sendInterval, int bandwidthReceived, int bandwidthSent,
		String linkHost, String encryptionKey, String encryptionIV)
	{
		
		String sessionId = StringUtils.newBuilder("encrypt(", encryptionKey, ";", encryptionIV, ";ScreenSharing)|retransmit(")
			.append(maxChunk).append(":").append(sendInterval)
			.append(")|reconnect|link(").append(linkHost).append(":").append(jumpFrameTimeout).append(":")
			.append(jumpFrameSendCount).append(":").append(sslCipherBlockChaining).append(":true)").toString();
		
		// These are static fields, so the values apply to CommModule as a whole, not to this
		// connection alone.
		CommModule.bytesReceivedCount = bandwidthReceived;
		CommModule.bytesSentCount = bandwidthSent;
		this.session = CommModule.create(bandwidthSent, sessionId);
		
		this.outbound = this.session.inputStream;
		this.inbound = this.session.outputChannel;
	}
}
