package com.seltaren.platform.commpipe.retransmission;

import codec.Base642;
import app.log.Logger2;
import comm.pipe.CommModule;
import comm.pipe.Deadline;
import comm.pipe.NoDeadline;
import comm.pipe.Packet;
import retransmission.RetransmitWindow;

import com.seltaren.platform.commpipe.exception.CommPipeException;
import com.seltaren.platform.commpipe.exception.CommPipeReconnectedException;
import com.seltaren.platform.commpipe.exception.CommPipeTimeoutException;

import java.io.IOException;

/**
 * This class provides a retransmission abstraction into some existing
 * underlying pipe.  Retransmission is done piggyback-style between this
 * pipe and its partner on the other side.
 */
public final class RetransmitCommModule  extends CommModule {
	/**
	 * One shared instance is thrown for every timeout, so its stack trace is from class
	 * initialisation.
	 */
	public static final CommPipeTimeoutException timeoutError = new CommPipeTimeoutException();
	public static final NoDeadline noDeadline = new NoDeadline(-1);

	/** Cookie the peer is expected to send */
	public final int peerCookie;
	public final int localCookie;

	public Packet inPacket = null;
	public Packet outPacket = null;
	public volatile boolean closed;
	public boolean joined;
	public final RetransmitWindow inWindow = new RetransmitWindow(CommModule.bytesReceivedCount);
	public final RetransmitWindow outWindow = new RetransmitWindow(CommModule.bytesReceivedCount);

	/**
	 * Creates a new RetransmitCommModule on top of the provided CommModule.
	 * @param next - The underlying CommModule
	 * @param localCookie - the cookie sent to the peer
	 * @param peerCookie - the cookie expected from the peer
	 */
	public RetransmitCommModule(CommModule next, int localCookie, int peerCookie) {
		super(next);
		this.localCookie = localCookie;
		this.peerCookie = peerCookie;
	}

	/**
	 * Steps the offset back 2 bytes to expose room for the sequence and ack bytes. Example: offset
	 * 2, length 100 becomes offset 0, length 102.
	 */
	public final static void reserveLengthHeader(Packet packet){
		int offset = packet.offset;
		if(2 <= offset){
			packet.offset = offset - 2;
			packet.length += 2;
			packet.maxLength += 2;
			return;
		}
		throw new ArrayIndexOutOfBoundsException("Not enough space to add Length to fron fo buffer.  available: "+offset+" requested: 2");
	}

	/**
	 * Not implemented; always throws.
	 */
	@Override
	public final CommModule copy() {
		throw new RuntimeException("Not implemented yet");
	}

	/**
	 * Marks this module closed and closes the underlying module.
	 */
	@Override
	public final void close() {
		// Set before closing next, so loops polling closed stop even if next.close() throws.
		closed = true;
		if(next != null){
			next.close();
		}
	}

	@Override
	public final void join() throws IOException {
		if (joined) {
			throw new CommPipeException("Tried to join a second time.  This is currently forbidden.");
		}
		next.join();

		// Sync layout: byte 0 is 0xFF, byte 1 is 0, bytes 2 to 5 hold the local cookie;
		// drainFromInput on the peer reads it back from offset 2.
		byte[] syncPacket = new byte[6];
		Packet p = new Packet(syncPacket, 0, 6);

		// mark with 0xFF for sync packet
		syncPacket[0] = (byte) 0xFF;
		syncPacket[1] = 0;
		// write our cookie
		Base642.writeInt(2, localCookie, syncPacket);
		// send our syn packet
		next.writePacket(p, noDeadline);

		// The threads must run before the join exchange: writePacket only queues, and readPacket
		// waits on the in window the reader thread fills.
		try{
			RetransmitCommModuleWriterThread rctw = new RetransmitCommModuleWriterThread("RetransmitCommModuleWriterThread");
			rctw.module = this;
			rctw.start();

			RetransmitCommModuleReaderThread rctr = new RetransmitCommModuleReaderThread("RetransmitCommModuleReaderThread");
			rctr.module = this;
			rctr.start();
		}catch(final OutOfMemoryError e){
			// if can't create thread, leave this module inoperable -- close it
			Logger2.errorWithCause("Unable to start retransmission worker threads", e);
			try{
				close();
			}catch(final Throwable t){}
			throw new IOException("Unable to start retransmission worker threads", e);
		}

		/*
		 * Send a join packet carrying the "JOIN" string and our cookie
		 */
		Packet join = new Packet(new byte[20], 0, 20);
		byte[] srcJoinBytes = "JOIN".getBytes();
		System.arraycopy(srcJoinBytes, 0, join.data, join.offset, srcJoinBytes.length);
		// Only 8 of the 20 bytes are sent: "JOIN" followed by the 4-byte local cookie.
		join.length = 4 + 4;
		byte[] joinBytes = join.data;
		Base642.writeInt(join.offset+4, localCookie, joinBytes);
		writePacket(join, new Deadline(300000));
		// Wait for a response.
		Packet joinResponse = new Packet(new byte[20], 0, 20);
		// Waits with no limit; the reply must be at least 8 bytes, start with "JOIN" and carry
		// peerCookie.
		readPacket(joinResponse, noDeadline);
		byte[] joinResponseBytes = joinResponse.data;
		if(joinResponse.length < 8){
			throw new CommPipeException("Join failed: improper join response recieved");
		}

		if (!"JOIN".equals(new String(joinResponseBytes, 0, 4))) {
			throw new CommPipeException("Join failed: improper join response recieved");
		}
		byte[] buffer = joinResponse.data;
		int cookie = Base642.readInt(joinResponse.offset+4, buffer);
		if (peerCookie != cookie) {
			throw new CommPipeException("Join failed: invalid cookie");
		}
		joined = true;
	}

	/**
	 * Reads one packet from the in window, retrying in 200 ms slices
	 * until the deadline passes or the module is closed.
	 * @param buffer the buffer for the packet
	 * @param deadline the time the read should stop blocking
	 * @throws CommPipeException if the module is closed or the deadline passed
	 */
	@Override
	public final void readPacket(Packet buffer, Deadline deadline) throws CommPipeException{
		// 200 ms slices, so closed is rechecked at least that often.
		Deadline packetDeadline = new Deadline();
		while(!closed && !deadline.isExpired()){
			try{
				packetDeadline.deadlineMillis = System.currentTimeMillis() + 200;
				int sequence = inWindow.readPacket(buffer, packetDeadline);
				inWindow.registerPacketDelivered(sequence);
				return;
			}catch(final CommPipeTimeoutException ex){
				// retry until the outer deadline passes
			}
		}
		// Closed takes precedence over an expired deadline.
		if (closed) {
			throw new CommPipeException("CommPipe has been closed forever");
		}

		throw timeoutError;
	}

	/**
	 * Queues one packet in the out window.
	 * @param packet the packet to write
	 * @param deadline the time the write should stop blocking
	 * @throws CommPipeException if the module is closed
	 */
	@Override
	public final void writePacket(Packet packet, Deadline deadline) throws CommPipeException {
		if (this.closed) {
			throw new CommPipeException("CommPipe has been closed forever");
		}
		// Only queues; the writer thread sends it.
		outWindow.addPacket(packet, deadline, outWindow.currentSeq);
	}

	/**
	 * Called by the reader thread: reads one packet from the underlying
	 * module, registers its ack, and either handles a sync packet or
	 * queues the payload into the in window.
	 */
	public final void drainFromInput() throws CommPipeException {
		if (null == inPacket) {
			// Allocated once and reused for every read.
			inPacket = new Packet(new byte[bytesSentCount], 0, bytesSentCount);
		}
		Packet packet = inPacket;

		// Reset before each read, because the previous call moved the offset and length.
		packet.length = packet.data.length;
		packet.maxLength = packet.data.length;
		packet.offset = 0;

		int packetLength;
		try {
			next.readPacket(packet, noDeadline);
		} catch (final CommPipeReconnectedException e) {
			// Nothing was read; the reader loop calls again.
			return;
		}
		byte[] packetBuffer = packet.data;
		int packetOffset = packet.offset;
		// Header: byte 0 is the peer's sequence, byte 1 its ack, each masked to 0..255.
		int seqNumber = packetBuffer[packetOffset] & 255;
		int tsNumber = packetBuffer[packetOffset+1] & 255;

		try {
			// Acks are taken from every packet, sync included; an unexpected one is only logged.
			outWindow.registerPacketDelivered(tsNumber);
		} catch (final CommPipeUnexpectedSequenceNumberException ex) {
			Logger2.errorWithCause("drainFromInput: _outWindow.registerPacketDelivered(ack) threw a CommPipeUnexpectedSequenceNumberException.  details:\n\tpacket.getLength:\t"+packet.length+"\n\tpacket.getOffest:\t"+packet.offset+"\n\tpacket.getMaxLength:\t"+packet.maxLength+"\n\texpected seq: "+ex.expectedSequence+"\n\tfound seq: "+ex.foundSequence, ex);
		}

		//first test indicates a Sync packet
		if (seqNumber == 255) {
			// Any first byte of 255 is handled as sync. On a cookie mismatch the underlying module
			// is closed and the thrown exception ends the reader thread.
			int cookie = Base642.readInt(packet.offset + 2, packetBuffer);
			Logger2.info("RetransmitCommModule.drainFromInput() syn packet recieved with her cookie "+cookie);
			if (peerCookie != cookie) {
				if(null != next){ next.close(); }
				Logger2.info("RetransmitCommModule.drainFromInput() cookie mismatch.  throwing exception...");
				throw new CommPipeCookieMismatchException();
			}
			synchronized (outWindow.stateLock) {
				// A matching sync restarts the out window and sets delivered, which lets
				// fillOutput send bare acks.
				outWindow.currentIndex = 0;
			}
			synchronized (inWindow.stateLock) {
				inWindow.delivered = true;
			}
			return;
		}

		packet.offset = packet.offset + 2;
		packetLength = packet.length - 2;
		packet.length = packetLength;
		packet.maxLength -= 2;
		// Header-only packets, such as the bare acks from fillOutput, stop here.
		if (packetLength <= 0) {
			Logger2.log(5, "RetransmitCommModule.drainFromInput() not appending empty packet. ");
			return;
		}
		// Copied because inPacket is overwritten by the next read.
		byte[] dataCopy = new byte[packetLength];
		System.arraycopy(packet.data, packet.offset, dataCopy, 0, packetLength);

		Packet dataPacket = new Packet(dataCopy, 0, dataCopy.length);
		boolean done = false;
		Deadline packetDeadline = new Deadline();
		// Retries every 100 ms until the in window accepts it or the module closes; an
		// out-of-sequence packet is dropped after logging.
		while(!done){
			try{
				packetDeadline.deadlineMillis = System.currentTimeMillis()+100;
				inWindow.addPacket(dataPacket, packetDeadline, seqNumber);
				return;
			}catch(final CommPipeUnexpectedSequenceNumberException ex){
				Logger2.errorWithCause("RetransmitCommModule.drainFromInput() sees invalid sequence number "+ex.foundSequence+" (expected "+ex.expectedSequence+")", ex);
				return;
			}catch(final CommPipeTimeoutException ex){
				if (this.closed) {
					throw new CommPipeException("pipe closed.");
				}
			}
		}
	}

	/**
	 * Called by the writer thread: takes the next packet from the out
	 * window (or a bare ack when the in window asks for one), prefixes
	 * the sequence and ack bytes and writes it to the underlying module.
	 */
	public final void fillOutput() throws CommPipeException {
		if(null == outPacket){
			outPacket = new Packet(new byte[bytesSentCount], 0, bytesSentCount);
		}
		Packet packet = outPacket;

		packet.length = packet.data.length;
		packet.maxLength = packet.data.length;
		// Starting at offset 2 leaves room for reserveLengthHeader to step back over.
		packet.offset = 2;
		packet.length -= 2;
		packet.maxLength -= 2;

		boolean done = false;
		while(!done){
			Deadline windowDeadline = new Deadline(100);
			try{
				int seqNumber = outWindow.readPacket(packet, windowDeadline);
				// Piggybacks our ack on outgoing data.
				int outSeqNumber = inWindow.getFirstOutstandingSeq();

				//now we have to reserve a header to write it out
				reserveLengthHeader(packet);
				byte[] buffer = packet.data;
				int offset = packet.offset;
				buffer[offset + 1] = ((byte) outSeqNumber);

				// Both header values keep only their low 8 bits.
				buffer[offset] = ((byte) seqNumber);
			}catch(final CommPipeTimeoutException e){
				if (this.closed) {
					throw new CommPipeException("pipe is closed");
				}
				boolean deliverWindow;
				RetransmitWindow window = inWindow;
				synchronized (window.stateLock) {
					deliverWindow = window.delivered;
				}
				// Before any sync has arrived, nothing is sent on timeout.
				if (!deliverWindow) {
					continue;
				}

				int seqNumber=outWindow.getFirstOutstandingSeq();
				int outSeqNumber=inWindow.getFirstOutstandingSeq();
				reserveLengthHeader(packet);
				byte[] buffer = packet.data;
				int offset = packet.offset;
				buffer[offset + 1] = ((byte) outSeqNumber);
				buffer[offset] = ((byte) seqNumber);
				// A bare ack is just the 2 header bytes.
				packet.length = 2;
			}

			try {
				// A reconnect is ignored and the packet is treated as sent.
				next.writePacket(packet, noDeadline);
			} catch (final CommPipeReconnectedException e) {
				// ignored
			}
			done = true;
		}
	}
}
